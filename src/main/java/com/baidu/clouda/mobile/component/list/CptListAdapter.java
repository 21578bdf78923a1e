/*
 * Feeds a RecyclerView from a list of CptListItem. Each row is bound with its text, a check mark
 * shown for items that report themselves selected, and a highlighted background for the one item
 * chosen through setSelection. Every row uses the same layout whatever its view type. Each row's
 * root view carries its item as a tag, so a shared click listener can recover which item was
 * tapped.
 */
package com.baidu.clouda.mobile.component.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 可复用的列表适配器
 */
public class CptListAdapter extends RecyclerView.Adapter<CptListAdapter.ListViewHolder> {
    
    public final static int VIEW_TYPE_NORMAL = 0;
    public final static int VIEW_TYPE_PARENT = 1;
    public final static int VIEW_TYPE_CHILD = 2;

    /**
     * Handed to each view holder when it is created, so it must be set before rows are built;
     * holders made earlier keep the listener they were given.
     */
    private View.OnClickListener itemClickListener;

    /**
     * Compared by reference in onBindViewHolder; while it stays null, row backgrounds are left
     * unchanged.
     */
    private CptListItem selectedItem = null;

    public void setSelection(CptListItem item, boolean update) {
        selectedItem = item;
        if (update) {
            notifyDataSetChanged();
        }
    }
    
    public void setOnClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    private List<CptListItem> items = new ArrayList<>();

    public CptListAdapter(List<CptListItem> items) {
        replaceData(items);
    }

    /**
     * The adapter keeps its own copy of the entries, so later edits to the caller's list are not
     * seen until this is called again; null empties the list.
     */
    public void replaceData(List<CptListItem> newItems) {
        if (newItems != null) {
            items.clear();
            items.addAll(newItems);
        } else {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Throws for a position outside the current range, as List.get does.
     */
    public CptListItem getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override    
    public int getItemViewType(int position) {
        CptListItem item = getItem(position);
        return item != null ? item.getItemType() : VIEW_TYPE_NORMAL;
    }    
    
    @Override
    public void onBindViewHolder(ListViewHolder listViewHolder, int position) {
        CptListItem item = getItem(position);
        if (listViewHolder != null && item != null) {
            if (listViewHolder.itemText != null) {
                listViewHolder.itemText.setText(item.getItemText());
            }
            if (listViewHolder.itemCheck != null) {
                // INVISIBLE keeps the check mark's space in the row layout whether or not the item
                // is selected.
                listViewHolder.itemCheck.setVisibility(item.isSelected() ? View.VISIBLE: View.INVISIBLE);
            }
            
            // Both branches set a drawable, so a recycled row never keeps a highlight left from
            // the item it showed before. For example, after setSelection(B), row B gets the
            // selected selector and every other row gets the plain one.
            if (selectedItem != null) {
                listViewHolder.setBackgroundResource(selectedItem == item
                        ? R.drawable.recycler_item_selected_selector
                        : R.drawable.recycler_item_selector);
            }
            listViewHolder.setTag(item);
        }
    }

    @Override    
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.list_normal_item, parent, false);
        return new ListViewHolder(itemView, itemClickListener);
    }    

    public static class ListViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.itemText)
        public TextView itemText;
        
        @ViewInject(R.id.itemCheck)
        public TextView itemCheck;

        private View rootView;

        public ListViewHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            rootView = itemView;
            rootView.setOnClickListener(clickListener);
            ViewUtils.inject(this, itemView);
        }
        
        public void setTag(Object object) {
            rootView.setTag(object);
        }
        
        public void setBackgroundResource(int resId) {
            rootView.setBackgroundResource(resId);
        }
    }
}
