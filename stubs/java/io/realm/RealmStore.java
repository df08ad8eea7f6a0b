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

    /**
     * Stores live only in memory, for as long as this class's loader, so nothing is read from or
     * written to the realm file, unlike Realm, which keeps its data on disk.
     */
    private static final Map<String, RealmStore> stores = new HashMap<String, RealmStore>();

    static RealmStore forPath(String path) {
        synchronized (stores) {
            return stores.computeIfAbsent(path, key -> new RealmStore());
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
        return this.objects.computeIfAbsent(clazz, key -> new ArrayList<RealmObject>());
    }

    synchronized List<String> addedColumns(Class<?> clazz) {
        return this.addedColumns.computeIfAbsent(clazz, key -> new ArrayList<String>());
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
                        // A listener whose realm was closed after the commit is skipped.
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
