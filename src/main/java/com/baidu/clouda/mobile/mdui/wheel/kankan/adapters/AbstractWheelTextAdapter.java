/*
 * Turns a subclass's text for each index into wheel rows. getItem and getEmptyItem reuse
 * convertView or build a row through newItemView, find the row's TextView with getTextView, and
 * fill it with getItemText or with an empty string. The row is either inflated from itemResourceId
 * or is a plain centred single-line TextView made in code, and itemTextResourceId tells
 * getTextView where the text goes. Wheels register observers in a list, and subclasses call the
 * notify methods after their data changes so every observer hears of it.
 */
package com.baidu.clouda.mobile.mdui.wheel.kankan.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter whose rows show text. Rows are inflated from {@link #setItemResource(int)}
 * (a layout whose root is the TextView, or which holds one with id itemTextResourceId); without
 * a layout a plain centred TextView is made. Subclasses give the text of each row.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private static final int DEFAULT_TEXT_COLOR = 0xFF333333;
    private static final int DEFAULT_TEXT_SIZE_SP = 18;

    protected Context context;
    protected LayoutInflater inflater;
    /** Layout of a row, 0 for a plain TextView. */
    protected int itemResourceId;
    /** Id of the TextView inside the row layout, 0 when the row itself is the TextView. */
    protected int itemTextResourceId;

    /**
     * Observers in registration order; registerDataSetObserver drops null and repeated ones, so
     * each observer gets one callback per notify.
     */
    private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Indexes outside 0..getItemsCount()-1 get no row at all, not a blank one; callers wanting
        // a blank row use getEmptyItem.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        View view = convertView != null ? convertView : newItemView(parent);
        // When the row has no TextView at the expected place, getTextView returns null and the row
        // is handed back without its text being set.
        TextView textView = getTextView(view, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            // A null text from the subclass becomes an empty string, so a reused convertView never
            // keeps the text of its earlier index.
            textView.setText(text != null ? text : "");
        }
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newItemView(parent);
        TextView textView = getTextView(view, itemTextResourceId);
        if (textView != null) {
            textView.setText("");
        }
        return view;
    }

    private View newItemView(ViewGroup parent) {
        if (itemResourceId != 0) {
            // Passing parent with attachToRoot false gives the inflated root layout params from
            // parent without adding it to parent.
            return inflater.inflate(itemResourceId, parent, false);
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
        // Padding of 8dp turned into pixels and truncated: at density 1.5 that is 12px, at density
        // 2.75 it is 22px on each side.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setLines(1);
        return view;
    }

    /** The TextView of a row: the row itself when textResource is 0, else the child with that id. */
    protected TextView getTextView(View view, int textResource) {
        if (view == null) {
            return null;
        }
        if (textResource == 0) {
            return view instanceof TextView ? (TextView) view : null;
        }
        View text = view.findViewById(textResource);
        return text instanceof TextView ? (TextView) text : null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }

    /** Makes the wheels showing this adapter build their rows again. */
    protected void notifyDataChangedEvent() {
        // Iterates over a copy so an observer may register or unregister itself from inside
        // onChanged without breaking the loop.
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            observer.onChanged();
        }
    }

    /** Makes the wheels showing this adapter drop their rows. */
    protected void notifyDataInvalidatedEvent() {
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            observer.onInvalidated();
        }
    }
}
