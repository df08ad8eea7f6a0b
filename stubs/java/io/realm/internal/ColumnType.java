/*
 * Stand-in for Realm's io.realm.internal.ColumnType (0.80-era Realm for Android), with the
 * column types the app's migration adds.
 */
package io.realm.internal;

public enum ColumnType {
    BOOLEAN,
    STRING,
    DATE
}
