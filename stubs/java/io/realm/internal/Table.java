/*
 * Stand-in for Realm's io.realm.internal.Table (0.80-era Realm for Android): a view of the
 * stored objects of one model class. Columns are the class's declared non-static fields, then
 * any column added by name that is not already one of them; a cell reads the row object's
 * field of that name (null for an added column with no field).
 */
package io.realm.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Table {

    private final Object lock;
    private final Class<?> clazz;
    private final List<?> rows;
    private final List<String> addedColumns;
    private String primaryKey = null;

    /** lock guards rows and addedColumns, which belong to the realm's store. */
    public Table(Object lock, Class<?> clazz, List<?> rows, List<String> addedColumns) {
        this.lock = lock;
        this.clazz = clazz;
        this.rows = rows;
        this.addedColumns = addedColumns;
    }

    /**
     * type is ignored, and an added column with no field reads as null in every row, where Realm
     * fills a new column with a default value of its type.
     */
    public void addColumn(ColumnType type, String name) {
        synchronized (this.lock) {
            if (!columnNames().contains(name)) {
                this.addedColumns.add(name);
            }
        }
    }

    /**
     * The key is only recorded: nothing here checks that its values are unique, as Realm does when
     * a primary key is set.
     */
    public void setPrimaryKey(String columnName) {
        this.primaryKey = columnName;
    }

    public long size() {
        synchronized (this.lock) {
            return this.rows.size();
        }
    }

    public long getColumnCount() {
        synchronized (this.lock) {
            return columnNames().size();
        }
    }

    public String getColumnName(long columnIndex) {
        synchronized (this.lock) {
            return columnNames().get((int) columnIndex);
        }
    }

    public String getString(long columnIndex, long rowIndex) {
        return (String) getValue(columnIndex, rowIndex);
    }

    public Date getDate(long columnIndex, long rowIndex) {
        return (Date) getValue(columnIndex, rowIndex);
    }

    private Object getValue(long columnIndex, long rowIndex) {
        synchronized (this.lock) {
            String name = columnNames().get((int) columnIndex);
            Object row = this.rows.get((int) rowIndex);
            try {
                Field field = this.clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(row);
            } catch (NoSuchFieldException e) {
                return null;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private List<String> columnNames() {
        List<String> names = new ArrayList<String>();
        for (Field field : this.clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                names.add(field.getName());
            }
        }
        for (String name : this.addedColumns) {
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
