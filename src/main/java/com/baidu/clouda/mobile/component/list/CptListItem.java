/*
 * Contract for an entry in the configuration lists: display text, code, selection flag, view type
 * and optional children.
 */
package com.baidu.clouda.mobile.component.list;

import java.util.List;

/**
 * 配置列表条目接口
 */
public interface CptListItem {
    
    int getItemCode();
    
    String getItemText();
    
    boolean isSelected();

    void setSelected(boolean selected);
    
    int getItemType();
    
    List<CptListItem> getChildList();

}
