/*
 * Contract between a wheel and its rows: a row count, a row view for each index with optional view
 * reuse, a blank filler view, and change observers.
 */
package com.baidu.clouda.mobile.mdui.wheel.kankan.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies a WheelView with its rows.
 */
public interface WheelViewAdapter {

    /**
     * Indexes run from 0 to this count minus one.
     */
    int getItemsCount();

    /** The row for index; convertView may be reused or ignored. */
    View getItem(int index, View convertView, ViewGroup parent);

    /** A blank row of the same size, used past the ends of a non-cyclic wheel. */
    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
