/*
 * Stand-in for Realm's io.realm.Realm (0.80-era Realm for Android), holding only what the app
 * calls. Data lives in memory, one store per absolute file path; every instance opened on the
 * same path sees the same objects. Stored objects are the model instances themselves, so a
 * setter call changes the stored value at once; commitTransaction notifies the listeners.
 */
package io.realm;

import android.content.Context;
import android.util.Log;

import io.realm.internal.Table;

import java.io.File;

public class Realm {

    private static final String TAG = "Realm";

    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static Realm getInstance(Context context) {
        File file = new File(context.getFilesDir(), DEFAULT_REALM_NAME);
        return new Realm(RealmStore.forPath(file.getAbsolutePath()));
    }

    /**
     * Runs migration on a Realm for realmPath with the stored schema version (0 for a new file)
     * and records the returned version when it is higher.
     */
    public static void migrateRealmAtPath(String realmPath, RealmMigration migration) {
        RealmStore store = RealmStore.forPath(new File(realmPath).getAbsolutePath());
        Realm realm = new Realm(store);
        long storedVersion;
        synchronized (store) {
            storedVersion = store.version;
        }
        long newVersion = migration.execute(realm, storedVersion);
        if (newVersion > storedVersion) {
            synchronized (store) {
                store.version = newVersion;
            }
            Log.d(TAG, "migrateRealmAtPath: " + realmPath + " now at version " + newVersion);
        }
        realm.close();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this.store, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + clazz.getName(), e);
        }
        this.store.add(object);
        return object;
    }

    public Table getTable(Class<?> clazz) {
        return new Table(this.store, clazz, this.store.rows(clazz), this.store.addedColumns(clazz));
    }

    /**
     * Empty, so writes need no transaction here, while Realm takes its write lock and throws
     * IllegalStateException for changes made outside a transaction.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        this.store.notifyListeners();
    }

    /** The store is always current, so there is nothing to pull in. */
    public void refresh() {
    }

    public void addChangeListener(RealmChangeListener listener) {
        this.store.addListener(this, listener);
    }

    /** A closed instance stops hearing commits; the stored data stays. */
    public void close() {
        // The instance stays usable after close here; Realm throws IllegalStateException when a
        // closed instance is used.
        this.store.removeListeners(this);
    }
}
