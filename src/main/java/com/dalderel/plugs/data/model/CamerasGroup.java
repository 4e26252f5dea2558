/*
 * Holds one group's id and name. It is built either directly or from the row a cursor currently
 * points at.
 */
package com.dalderel.plugs.data.model;

import android.database.Cursor;

/**
 * A named group of cameras, one row of the cameraGroups table.
 */
public class CamerasGroup {

    private int id;
    private String name;

    public CamerasGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads by column name, so the query must select both "Id" and "name", and the cursor must
     * already be positioned on a row.
     */
    public CamerasGroup(Cursor cursor) {
        this(cursor.getInt(cursor.getColumnIndex("Id")), cursor.getString(cursor.getColumnIndex("name")));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Adapters show the name as the item text.
     */
    public String toString() {
        return name;
    }
}
