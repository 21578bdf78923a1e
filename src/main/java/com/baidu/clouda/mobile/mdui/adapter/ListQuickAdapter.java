/*
 * Single-layout adapter: every row uses layoutId, so BaseAdapter's default of one view type
 * applies. getView takes the recycled or new row from BaseAdapterHelper and passes it, with the
 * item at that position, to convert().
 */
package com.baidu.clouda.mobile.mdui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * List adapter with one row layout; subclasses fill a row in convert().
 */
public abstract class ListQuickAdapter<T> extends ListAdapterBase<T> {

    private final int layoutId;

    public ListQuickAdapter(Context context, int layoutId) {
        super(context);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutId, position);
        convert(helper, getItem(position));
        return helper.getConvertView();
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);
}
