/*
 * An image's title and url serialized as JSON, plus a disk value kept on the object only.
 */
package com.baidu.clouda.mobile.bundle.commodity.param;

import com.baidu.clouda.mobile.utils.JsonUtils;

public class ImageItemEntity {
    @JsonUtils.JsonField("title")
    public String title;
    @JsonUtils.JsonField("url")
    public String url;
    /**
     * JsonIgnore leaves disk out of the serialized JSON.
     */
    @JsonUtils.JsonIgnore
    public String disk;
    
    public ImageItemEntity() {
    }
    
    public ImageItemEntity(String title, String url) {
        this.title = title;
        this.url = url;
    }
    
    public ImageItemEntity(String title, String url, String disk) {
        this.title = title;
        this.url = url;
        this.disk = disk;
    }
    
}
