/*
 * Holds the item list for the list adapters and answers BaseAdapter's count, item and id queries
 * from it. Every change calls notifyDataSetChanged so the attached list redraws. Subclasses supply
 * getView.
 */
package com.baidu.clouda.mobile.mdui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Data handling shared by the list adapters: a list of items that can be added to and cleared.
 */
abstract class ListAdapterBase<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> data = new ArrayList<T>();

    ListAdapterBase(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null rather than throwing, so subclasses may be handed a
        // null item.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift on inserts and clears and are not stable.
        return position;
    }

    public void add(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        if (items != null) {
            data.addAll(items);
        }
        // Notifies even when items is null and nothing changed.
        notifyDataSetChanged();
    }

    /** Inserts items at index (clamped to the list). */
    public void addAll(int index, List<T> items) {
        if (items != null) {
            // Index clamped to 0..size: in a list of 3, index -2 inserts at the front and 10
            // appends at 3.
            data.addAll(Math.max(0, Math.min(index, data.size())), items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}
