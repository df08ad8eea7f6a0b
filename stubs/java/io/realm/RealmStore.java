/*
 * Part of the stand-in for Realm (0.80-era Realm for Android): the in-memory contents of one
 * realm file, shared by every Realm instance opened on that path. Every access synchronizes on
 * the store.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RealmStore {

    private static final Map<String, RealmStore> stores = new HashMap<String, RealmStore>();

    static RealmStore forPath(String path) {
        synchronized (stores) {
            RealmStore store = stores.get(path);
            if (store == null) {
                store = new RealmStore();
                stores.put(path, store);
            }
            return store;
        }
    }

    /** One registered listener, with the thread (and its Looper, if any) it was added on. */
    private static class Registration {
        Realm realm;
        RealmChangeListener listener;
        Thread thread;
        Handler handler;
    }

    long version = 0;
    final Map<Class<?>, List<RealmObject>> objects = new HashMap<Class<?>, List<RealmObject>>();
    final Map<Class<?>, List<String>> addedColumns = new HashMap<Class<?>, List<String>>();
    private final List<Registration> registrations = new ArrayList<Registration>();

    synchronized List<RealmObject> rows(Class<?> clazz) {
        List<RealmObject> rows = this.objects.get(clazz);
        if (rows == null) {
            rows = new ArrayList<RealmObject>();
            this.objects.put(clazz, rows);
        }
        return rows;
    }

    synchronized List<String> addedColumns(Class<?> clazz) {
        List<String> columns = this.addedColumns.get(clazz);
        if (columns == null) {
            columns = new ArrayList<String>();
            this.addedColumns.put(clazz, columns);
        }
        return columns;
    }

    synchronized void add(RealmObject object) {
        object.store = this;
        rows(object.getClass()).add(object);
    }

    synchronized void remove(RealmObject object) {
        rows(object.getClass()).remove(object);
    }

    synchronized void addListener(Realm realm, RealmChangeListener listener) {
        Registration registration = new Registration();
        registration.realm = realm;
        registration.listener = listener;
        registration.thread = Thread.currentThread();
        Looper looper = Looper.myLooper();
        registration.handler = looper != null ? new Handler(looper) : null;
        this.registrations.add(registration);
    }

    synchronized void removeListener(Realm realm, RealmChangeListener listener) {
        for (int i = this.registrations.size() - 1; i >= 0; i--) {
            Registration registration = this.registrations.get(i);
            if (registration.realm == realm && registration.listener == listener) {
                this.registrations.remove(i);
            }
        }
    }

    synchronized void removeListeners(Realm realm) {
        for (int i = this.registrations.size() - 1; i >= 0; i--) {
            if (this.registrations.get(i).realm == realm) {
                this.registrations.remove(i);
            }
        }
    }

    /**
     * Calls every listener of this file: directly on its own thread, otherwise posted to the
     * Looper of the thread that registered it.
     */
    void notifyListeners() {
        List<Registration> copy;
        synchronized (this) {
            copy = new ArrayList<Registration>(this.registrations);
        }
        for (final Registration registration : copy) {
            if (registration.thread == Thread.currentThread() || registration.handler == null) {
                registration.listener.onChange();
            } else {
                registration.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A listener removed (or its realm closed) after the commit is skipped.
                        boolean registered;
                        synchronized (RealmStore.this) {
                            registered = RealmStore.this.registrations.contains(registration);
                        }
                        if (registered) {
                            registration.listener.onChange();
                        }
                    }
                });
            }
        }
    }
}
