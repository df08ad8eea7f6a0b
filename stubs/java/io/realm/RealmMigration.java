/*
 * Stand-in for Realm's io.realm.RealmMigration (0.80-era Realm for Android).
 * execute gets the stored schema version and returns the version to record.
 */
package io.realm;

public interface RealmMigration {
    long execute(Realm realm, long version);
}
