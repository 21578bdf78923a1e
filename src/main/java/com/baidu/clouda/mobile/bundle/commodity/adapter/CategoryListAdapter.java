/*
 * Feeds an expandable list with categories: each GroupListEntity is a group row, and the entities
 * in its child array are the checkable child rows. groups is refilled in place by
 * replaceGroupList, and rows are recycled through GroupViewHolder and ChildViewHolder stored as
 * view tags. Child rows and their check boxes share one click listener, and the holder tag lets
 * that listener reach the bound child entity and its group id. When the last child of a group is
 * bound, the scroll location listener is told, which lets a caller react to the list bottom.
 * setOnClickListener must be called before child rows are first inflated, because the listener is
 * attached only to new views.
 */
package com.baidu.clouda.mobile.bundle.commodity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.HeterogeneousExpandableList;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.imbclient.adapters.ChatContactAdapter;
import com.baidu.clouda.mobile.bundle.commodity.response.GroupListGetResponse;
import com.baidu.clouda.mobile.crm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseExpandableListAdapter already provides the HeterogeneousExpandableList type methods; they
 * are not overridden, so groups and children each use one view type.
 */
public class CategoryListAdapter extends BaseExpandableListAdapter implements HeterogeneousExpandableList {

    private List<GroupListGetResponse.GroupListEntity> groups = new ArrayList<GroupListGetResponse.GroupListEntity>();
    private Context context;
    private ChatContactAdapter.OnExpandableScrollLocationListener scrollLocationListener;
    private LayoutInflater inflater;
    private View.OnClickListener itemClickListener;

    public CategoryListAdapter(Context context) {
        this.context = context;
        inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        itemClickListener = clickListener;
    }

    public void setOnExpandableScrollLocationListener(ChatContactAdapter.OnExpandableScrollLocationListener listener) {
        scrollLocationListener = listener;
    }

    /**
     * A null list is ignored with no refresh; otherwise the entries are copied, so later changes
     * to the caller's list do not show until the next call.
     */
    public void replaceGroupList(List<GroupListGetResponse.GroupListEntity> list) {
        if (list != null) {
            if (groups != null) {
                groups.clear();
                groups.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }


    //得到group对应的数据
    @Override
    public GroupListGetResponse.GroupListEntity getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
        return groupPosition;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;

        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.commodity_listview_group_item_layout, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.itemText);
            holder.countView = (TextView) convertView.findViewById(R.id.itemTextRight);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.itemCheckedView);
            convertView.setTag(holder);
        } else {
            Object tag = convertView.getTag();
            // A recycled view whose tag is not a GroupViewHolder yields a null holder, and the row
            // keeps whatever text it showed before.
            holder = (tag != null && tag instanceof GroupViewHolder) ? (GroupViewHolder) convertView.getTag() : null;
        }

        // Expanded groups show the up arrow and the collapse text, collapsed ones the down arrow
        // and the expand text; countView holds this hint, not a count.
        int resArrowId = isExpanded ? R.drawable.focus_arrows_up : R.drawable.focus_arrows_down;
        int resTipId = isExpanded ? R.string.focus_expandable_pack_up : R.string.focus_expandable_expand;

        if (groups != null) {
            GroupListGetResponse.GroupListEntity item = groups.get(groupPosition);
            if (item != null && holder != null) {
                holder.nameView.setText(item.name);
                holder.countView.setText(resTipId);
                holder.arrowView.setImageResource(resArrowId);
            }
        }

        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        GroupListGetResponse.GroupListEntity group = groups.get(groupPosition);
        // A null group reports zero children; otherwise the child array length is returned.
        return (group != null && group.child.length> 0) ? group.child.length: 0;
    }

    @Override
    public GroupListGetResponse.GroupListEntity getChild(int groupPosition, int childPosition) {
        GroupListGetResponse.GroupListEntity group = groups.get(groupPosition);
        // Children are the same entity type as groups, taken from the group's child array.
        return group != null ? group.child[childPosition] : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder = null;

        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.commodity_listview_child_item_layout, parent, false);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
            holder.nameView = (TextView) convertView.findViewById(R.id.itemText);

            // Listeners are attached only when the row is first inflated, so a listener set later
            // never reaches rows that already exist.
            if (itemClickListener != null) {
                convertView.setOnClickListener(itemClickListener);
                holder.checkBox.setOnClickListener(itemClickListener);
            }
            convertView.setTag(holder);
            // The holder is tagged on the row, the name and the check box, so the shared click
            // listener finds it whichever view was clicked.
            holder.nameView.setTag(holder);
            holder.checkBox.setTag(holder);
        } else {
            Object obj = convertView.getTag();
            holder = (obj != null && obj instanceof ChildViewHolder) ? (ChildViewHolder) obj : null;
        }

        // Runs before binding, for new and recycled rows alike, so the bottom notice fires each
        // time a last child is bound.
        notifyBottomScrolled(groupPosition, childPosition, isLastChild, convertView);

        if (groups.get(groupPosition) != null) {
            GroupListGetResponse.GroupListEntity item = getChild(groupPosition, childPosition);
            if (holder != null) {
                // The group id and entity are kept on the holder so a click handler reading the
                // tag gets the bound child.
                holder.setGroupId(item.groupid);
                holder.mGroupEntity = item;
                holder.nameView.setText(item.name);
                // The item's state is shown through setSelected, and checked is set to match it.
                holder.checkBox.setSelected(item.isSelected);
                holder.checkBox.setChecked(item.isSelected);
            }
        }

        return convertView;
    }

    private void notifyBottomScrolled(int groupPosition, int childPosition, boolean isLastChild, View convertView) {

        if (isLastChild && scrollLocationListener != null) {
            scrollLocationListener.onBottomWhenScrolled(groupPosition, childPosition, convertView);
        }
    }


    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Children are not selectable by the list itself; clicks reach the code only through the
        // listeners set in getChildView.
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Public so the click listener outside this class can read getGroupId and mGroupEntity from a
     * view's tag.
     */
    public class ChildViewHolder {
        private CheckBox checkBox;
        private TextView nameView;
        private int groupId;

        public GroupListGetResponse.GroupListEntity mGroupEntity;

        public ChildViewHolder() {

        }

        public int getGroupId() {
            return groupId;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }
    }

    public class GroupViewHolder {
        private TextView nameView;
        private TextView countView;
        private ImageView arrowView;
    }
}
