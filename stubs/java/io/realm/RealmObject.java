/*
 * Stand-in for Realm's io.realm.RealmObject (0.80-era Realm for Android), the base class of
 * the app's stored models. An object made by Realm.createObject knows its store; one made with
 * new is not stored.
 */
package io.realm;

public abstract class RealmObject {

    RealmStore store = null;

    /**
     * A removed object keeps readable values here, unlike Realm.
     */
    public void removeFromRealm() {
        if (this.store != null) {
            this.store.remove(this);
            this.store = null;
        }
    }
}
