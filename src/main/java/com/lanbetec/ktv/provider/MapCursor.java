/*
 * Presents a map of keys to values as a read-only cursor whose columns are map keys. Each getter
 * looks up its value by column name and converts it from its string form. A missing key gives null
 * or zero, and the result does not depend on the cursor position.
 */
package com.lanbetec.ktv.provider;

import android.database.AbstractCursor;

import java.util.Map;

public class MapCursor extends AbstractCursor {
    private String[] columns;
    private final Map<String, ?> values;

    public MapCursor(String[] columns, Map<String, ?> values) {
        this.values = values;
        // Without explicit columns, the map's keys become the columns in the map's iteration
        // order.
        if (columns != null && columns.length != 0) {
            this.columns = columns;
        }
        else {
            this.columns = values.keySet().toArray(new String[0]);
        }
        if (this.columns.length == 0) {
            // When there are neither columns nor map entries, a single null column name is used,
            // so the column array is never empty.
            this.columns = new String[1];
        }
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public String[] getColumnNames() {
        return columns;
    }

    @Override
    public String getString(int column) {
        Object value = values.get(columns[column]);
        return (value == null ? null : String.valueOf(value));
    }

    @Override
    public short getShort(int column) {
        Object value = values.get(columns[column]);
        return (value == null ? 0 : Short.parseShort(value.toString()));
    }

    @Override
    public int getInt(int column) {
        Object value = values.get(columns[column]);
        // A stored value "12" gives 12, while non-numeric text throws NumberFormatException.
        return (value == null ? 0 : Integer.parseInt(value.toString()));
    }

    @Override
    public long getLong(int column) {
        Object value = values.get(columns[column]);
        return (value == null ? 0 : Long.parseLong(value.toString()));
    }

    @Override
    public float getFloat(int column) {
        Object value = values.get(columns[column]);
        return (value == null ? 0 : Float.parseFloat(value.toString()));
    }

    @Override
    public double getDouble(int column) {
        Object value = values.get(columns[column]);
        return (value == null ? 0 : Double.parseDouble(value.toString()));
    }

    @Override
    public boolean isNull(int column) {
        return (values.get(columns[column]) == null);
    }
}
