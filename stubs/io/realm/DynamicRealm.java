// Stands in for Realm's io.realm.DynamicRealm: the store as a migration sees it.
package io.realm;

public class DynamicRealm {
    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return new RealmSchema();
    }
}
