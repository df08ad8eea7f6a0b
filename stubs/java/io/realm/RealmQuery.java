/*
 * Stand-in for Realm's io.realm.RealmQuery (0.80-era Realm for Android). Conditions are added
 * to the query itself; a field matches when the model's field of that name equals the value.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<String>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    /**
     * An unknown field name fails only later, in evaluate, and a value whose type differs from the
     * field's simply never matches; Realm's equalTo throws IllegalArgumentException at once for
     * both.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        this.fieldNames.add(fieldName);
        this.values.add(value);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, boolean value) {
        this.fieldNames.add(fieldName);
        this.values.add(value);
        return this;
    }

    /** Live results: the conditions as they are now, evaluated again on every access. */
    public RealmResults<E> findAll() {
        return new RealmResults<E>(new RealmQuery<E>(this));
    }

    public E findFirst() {
        List<E> matches = evaluate();
        return matches.isEmpty() ? null : matches.get(0);
    }

    private RealmQuery(RealmQuery<E> other) {
        this.store = other.store;
        this.clazz = other.clazz;
        this.fieldNames.addAll(other.fieldNames);
        this.values.addAll(other.values);
    }

    /** Matching stored objects in insertion order. */
    List<E> evaluate() {
        List<E> matches = new ArrayList<E>();
        try {
            Field[] fields = new Field[this.fieldNames.size()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = this.clazz.getDeclaredField(this.fieldNames.get(i));
                fields[i].setAccessible(true);
            }
            synchronized (this.store) {
                for (RealmObject object : this.store.rows(this.clazz)) {
                    boolean match = true;
                    for (int i = 0; i < fields.length && match; i++) {
                        match = Objects.equals(fields[i].get(object), this.values.get(i));
                    }
                    if (match) {
                        matches.add(this.clazz.cast(object));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("bad query on " + this.clazz.getName(), e);
        }
        return matches;
    }
}
