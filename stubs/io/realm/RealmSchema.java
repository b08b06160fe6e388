// Stands in for Realm's io.realm.RealmSchema: the in-memory store has no schema to change, so it holds nothing.
package io.realm;

public class RealmSchema {
    RealmSchema() {
    }
}
