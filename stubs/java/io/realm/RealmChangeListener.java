/*
 * Stand-in for Realm's io.realm.RealmChangeListener (0.80-era Realm for Android).
 * Called after a write transaction commits on any Realm instance of the same file.
 */
package io.realm;

public interface RealmChangeListener {
    void onChange();
}
