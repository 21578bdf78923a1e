/*
 * Maps the tag list reply into groups, each with a total and a list of tags. A tag can nest child
 * tags of the same type and points to its parent through parent_tag_id. isSelected is marked
 * JsonIgnore and starts false until client code sets it.
 */
package com.baidu.clouda.mobile.bundle.commodity.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonIgnore;

/**
 * 获取标签及分类接口
 */
public class TagListGetResponse extends ZhiDaEntity {
    @JsonField("data")
    public TagListGetGroup[] data;

    public static class TagListGetGroup {
        @JsonField("list")
        public TagListGetEntity[] list;
        @JsonField("total")
        public int total;
    }

    public static class TagListGetEntity extends ZhiDaEntity {
        @JsonField("tag_id")
        public long tagId;
        /**
         * parent_tag_id duplicates the nesting given by child, so code that moves a tag must keep
         * both in step.
         */
        @JsonField("parent_tag_id")
        public long parentTagId;
        @JsonField("tag_name")
        public String tagName;
        @JsonField("count")
        public int count;
        @JsonField("child")
        public TagListGetEntity[] child;
        @JsonIgnore
        public boolean isSelected;
    }
}
