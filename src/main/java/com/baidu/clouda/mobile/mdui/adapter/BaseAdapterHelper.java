/*
 * View holder for adapter rows. get() reuses a recycled row only when its tag holds a helper built
 * for the same layout id. Otherwise it inflates a new row and tags it with a new helper, and on
 * reuse the stored position is updated. getView caches findViewById results per id, and the
 * setters look views up through that cache and return this for chaining.
 */
package com.baidu.clouda.mobile.mdui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * View holder of one list row: finds the row's views once and sets them by id.
 */
public class BaseAdapterHelper {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;
    private final int layoutId;
    int position;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.layoutId = layoutId;
        this.position = position;
        // Inflated with the parent for layout params but not attached (false), because the list
        // attaches the returned row itself.
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /** The helper of convertView when it holds layoutId, else a new row. */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof BaseAdapterHelper) {
            BaseAdapterHelper helper = (BaseAdapterHelper) convertView.getTag();
            // A recycled row of another layout, possible in multi-layout adapters, is not reused;
            // a fresh row is inflated instead.
            if (helper.layoutId == layoutId) {
                helper.position = position;
                return helper;
            }
        }
        return new BaseAdapterHelper(context, parent, layoutId, position);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // A missing id is stored as null, which the cache cannot tell from "not looked up", so
            // findViewById runs again on each later call.
            views.put(viewId, view);
        }
        // Unchecked cast: asking for the wrong view class fails with ClassCastException where the
        // caller assigns the result.
        return (V) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public BaseAdapterHelper setText(int viewId, String text) {
        View view = getView(viewId);
        // A missing id or a view that is not a TextView is skipped silently.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public BaseAdapterHelper setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        // A missing id is skipped silently; any view type accepts a background colour.
        if (view != null) {
            view.setBackgroundColor(color);
        }
        return this;
    }
}
