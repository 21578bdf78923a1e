/*
 * Represents one selectable filter option as a CptListItem. The type says which filter the option
 * belongs to, the code is the value to apply, and the text is its label. Selection is the only
 * state that changes after construction.
 */
package com.baidu.clouda.mobile.bundle.customer.entity;

import com.baidu.clouda.mobile.component.list.CptListItem;

import java.util.List;

public class FilterStatusEntity implements CptListItem {

    /**
     * CustomerFilterEntity.updateStatus applies only types 0 to 3. Options of types 4 and 5 are
     * skipped there.
     */
    public static final int FILTER_STATUS_FOLLOW = 0;
    public static final int FILTER_STATUS_IM = 1;
    public static final int FILTER_STATUS_ORDER = 2;
    public static final int FILTER_STATUS_GROUP = 3;
    public static final int FILTER_STATUS_REGION_L1 = 4;
    public static final int FILTER_STATUS_REGION_L2 = 5;

    private int itemType;
    private int itemCode;
    private String itemText;
    private boolean selected;

    public FilterStatusEntity(int type, int code, String text) {
        itemType = type;
        itemCode = code;
        itemText = text;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public int getItemCode() {
        return itemCode;
    }

    @Override
    public String getItemText() {
        return itemText;
    }

    @Override
    public List<CptListItem> getChildList() {
        // The option has no children, and the result is null rather than an empty list.
        return null;
    }
}
