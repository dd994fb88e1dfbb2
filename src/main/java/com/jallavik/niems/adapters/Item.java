/*
 * Holds one entry of a sectioned list: type marks a header or a row, toString gives the shown
 * text, and idx stays -1 unless a caller sets a source index.
 */
package com.jallavik.niems.adapters;

class Item{
    public static final int ITEM = 0;
    public static final int SECTION = 1;

    public final int type;
    public final String text;
    public int listPosition;
    public int sectionPosition;
    public int idx;

    public Item(int type, String text) {
        this.type = type;
        this.text = text;
        idx = -1;
    }

    @Override
    public String toString() {
        return text;
    }
}
