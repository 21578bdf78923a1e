/*
 * Holds one tag id, serialized under the tag_id key.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

import com.baidu.clouda.mobile.utils.JsonUtils;

public class TagIdEntity {
    @JsonUtils.JsonField("tag_id")
    public long tagId;

}
