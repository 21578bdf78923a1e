/*
 * Maps the group list reply into a tree. data holds a list of groups, and each group can hold
 * child groups of the same type, nested as deep as the reply goes. isSelected and parentId are
 * marked JsonIgnore; they start as false and 0 until client code sets them.
 */
package com.baidu.clouda.mobile.bundle.commodity.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonIgnore;

/**
 * 获取分组接口
 */
public class GroupListGetResponse extends ZhiDaEntity {
    /**
     * code is a String here but an int in CommodityListResponse, so code that checks replies must
     * handle each type.
     */
    @JsonField("code")
    public String code;
    @JsonField("msg")
    public String msg;
    @JsonField("data")
    public GroupListData data;

    public static class GroupListData {
        @JsonField("list")
        public GroupListEntity[] list;
    }

    public static class GroupListEntity {
        @JsonField("groupid")
        public int groupid;
        @JsonField("name")
        public String name;
        @JsonField("product_type")
        public int productType;
        @JsonField("child")
        public GroupListEntity[] child;
        @JsonIgnore
        public boolean isSelected = false;
        @JsonIgnore
        public int parentId;
    }
}
