/*
 * Each row's layout id comes from getLayoutId for its item. getItemViewType turns that id into its
 * index in layoutIds, so the list recycles rows only within one type. getView passes the same id
 * to BaseAdapterHelper.get, which inflates or reuses the row before convert fills it.
 */
package com.baidu.clouda.mobile.mdui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * List adapter with several row layouts: getLayoutId(item) picks one of the layouts given to the
 * constructor (the view type is its place in that array); subclasses fill a row in convert().
 */
public abstract class ListMultiAdapter<T> extends ListAdapterBase<T> {

    private final int[] layoutIds;

    public ListMultiAdapter(Context context, int[] layoutIds) {
        super(context);
        // A null array becomes empty; getViewTypeCount still reports 1, since a list needs at
        // least one view type.
        this.layoutIds = layoutIds != null ? layoutIds : new int[0];
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, layoutIds.length);
    }

    @Override
    public int getItemViewType(int position) {
        // With layoutIds {A, B}, an item whose layout id is B gets type 1.
        int layoutId = getLayoutId(getItem(position));
        for (int i = 0; i < layoutIds.length; i++) {
            if (layoutIds[i] == layoutId) {
                return i;
            }
        }
        // An id not in layoutIds falls back to type 0; BaseAdapterHelper.get still compares layout
        // ids, so a mismatched recycled row is replaced by a new one rather than reused.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, getLayoutId(item), position);
        convert(helper, item);
        return helper.getConvertView();
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);

    protected abstract int getLayoutId(T item);
}
