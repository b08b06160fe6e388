// Stands in for Realm's io.realm.RealmMigration: brings an older stored schema version up to date.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
