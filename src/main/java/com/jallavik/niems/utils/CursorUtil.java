package com.jallavik.niems.utils;

import android.database.Cursor;

/**
 * Reads a column of the cursor's current row by name; a column the cursor lacks reads as null,
 * 0 or 0.0.
 */
public class CursorUtil {

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? 0 : cursor.getInt(index);
    }

    public static double getDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? 0.0 : cursor.getDouble(index);
    }
}
