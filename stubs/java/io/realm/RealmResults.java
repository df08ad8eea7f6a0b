/*
 * Stand-in for Realm's io.realm.RealmResults (0.80-era Realm for Android): a read-only list
 * that runs its query again on every access, so it follows later writes.
 */
package io.realm;

import java.util.AbstractList;

/**
 * remove and clear throw UnsupportedOperationException here, unlike Realm's results.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        return this.query.evaluate().get(location);
    }

    @Override
    public int size() {
        return this.query.evaluate().size();
    }
}
