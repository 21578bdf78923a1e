/*
 * Passes every adapter query and observer registration through to the wrapped
 * ExpandableListAdapter, while keeping its own record of which groups are expanded. That record is
 * written both when the list asks for a group view, from the isExpanded flag, and through the
 * onGroupExpanded and onGroupCollapsed callbacks; isGroupExpanded reads it back. Before a recycled
 * group view is handed to the wrapped adapter, a visibility change flagged by a Boolean tag under
 * fgelv_tag_changed_visibility is undone.
 */
package com.baidu.android.imbclient.ui.widget.fgelv;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.HeterogeneousExpandableList;

import com.baidu.clouda.mobile.crm.R;

/** 
 * A wrapper for another ExpandableListAdapter. 
 */ 
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter { 

	/**
	 * Source of all data, ids and views; it must be non-null, since every delegating method
	 * dereferences it.
	 */
	private final ExpandableListAdapter wrappedAdapter; 
	
	// Metadata regarding expanded/collapsed state of each group 
	private final SparseBooleanArray expandedGroups = new SparseBooleanArray(); 
	
	public WrapperExpandableListAdapter(ExpandableListAdapter adapter) { 
		wrappedAdapter = adapter; 
	} 

	@Override 
	public void registerDataSetObserver(DataSetObserver observer) { 
		// Observers go straight to the wrapped adapter, so its change notifications reach the list
		// without passing through this class.
		wrappedAdapter.registerDataSetObserver(observer); 
	} 

	@Override 
	public void unregisterDataSetObserver(DataSetObserver observer) { 
		wrappedAdapter.unregisterDataSetObserver(observer); 
	} 

	@Override 
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, 
			ViewGroup parent) { 
		// Reset the changed visibility of this view. 
		if (convertView != null) { 
			// A recycled view tagged TRUE is made VISIBLE again, and the tag is cleared in every
			// case, so a visibility set for one group does not carry over to the group the view is
			// reused for.
			Object visibilityChanged = convertView.getTag(R.id.fgelv_tag_changed_visibility); 
			if (visibilityChanged instanceof Boolean && ((Boolean) visibilityChanged).booleanValue()) { 
				convertView.setVisibility(View.VISIBLE); 
			} 
			convertView.setTag(R.id.fgelv_tag_changed_visibility, null); 
		} 
		// Recorded before delegating, so isGroupExpanded matches what the list last drew even when
		// no expand or collapse callback arrived.
		expandedGroups.put(groupPosition, isExpanded); 
		return wrappedAdapter.getGroupView(groupPosition, isExpanded, convertView, parent); 
	} 

	@Override 
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, 
			View convertView, ViewGroup parent) { 
		return wrappedAdapter.getChildView(groupPosition, childPosition, 
				isLastChild, convertView, parent); 
	} 

	@Override 
	public boolean isChildSelectable(int groupPosition, int childPosition) { 
		return wrappedAdapter.isChildSelectable(groupPosition, childPosition); 
	} 

	@Override 
	public int getGroupCount() { 
		return wrappedAdapter.getGroupCount(); 
	} 

	@Override 
	public int getChildrenCount(int groupPosition) { 
		return wrappedAdapter.getChildrenCount(groupPosition); 
	} 

	@Override 
	public Object getGroup(int groupPosition) { 
		return wrappedAdapter.getGroup(groupPosition); 
	} 

	@Override 
	public Object getChild(int groupPosition, int childPosition) { 
		return wrappedAdapter.getChild(groupPosition, childPosition); 
	} 

	@Override 
	public long getGroupId(int groupPosition) { 
		return wrappedAdapter.getGroupId(groupPosition); 
	} 

	@Override 
	public long getChildId(int groupPosition, int childPosition) { 
		return wrappedAdapter.getChildId(groupPosition, childPosition); 
	} 

	@Override 
	public boolean hasStableIds() { 
		return wrappedAdapter.hasStableIds(); 
	} 

	@Override 
	public boolean areAllItemsEnabled() { 
		return wrappedAdapter.areAllItemsEnabled(); 
	} 

	@Override 
	public boolean isEmpty() { 
		return wrappedAdapter.isEmpty(); 
	} 

	@Override 
	public void onGroupExpanded(int groupPosition) { 
		// The local record is updated before the wrapped adapter is told, so both agree by the
		// time this call returns.
		expandedGroups.put(groupPosition, true); 
		wrappedAdapter.onGroupExpanded(groupPosition); 
	} 

	@Override 
	public void onGroupCollapsed(int groupPosition) { 
		expandedGroups.put(groupPosition, false); 
		wrappedAdapter.onGroupCollapsed(groupPosition); 
	} 

	@Override 
	public long getCombinedGroupId(long groupId) { 
		return wrappedAdapter.getCombinedGroupId(groupId); 
	} 

	@Override 
	public long getCombinedChildId(long groupId, long childId) { 
		return wrappedAdapter.getCombinedChildId(groupId, childId); 
	} 
	
	public boolean isGroupExpanded(int groupPosition) { 
		// A group that was never drawn, expanded or collapsed reads as collapsed, since
		// SparseBooleanArray.get returns false for a missing key.
		Boolean isExpanded = expandedGroups.get(groupPosition); 
		return isExpanded == null ? false : isExpanded.booleanValue(); 
	} 
	
	@Override 
	public int getChildType(int groupPosition, int childPosition) { 
		// Child view types come from the wrapped adapter only when it implements
		// HeterogeneousExpandableList; otherwise the base class value is returned.
		if (wrappedAdapter instanceof HeterogeneousExpandableList) 
			return ((HeterogeneousExpandableList) wrappedAdapter).getChildType(groupPosition, 
					childPosition); 

		// Otherwise base class returns 0 for all views 
		return super.getChildType(groupPosition, childPosition); 
	} 
	
	@Override 
	public int getChildTypeCount() { 
		return 2; 
	} 
	
	private final int typeCount = 2;
}
