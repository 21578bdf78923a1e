/*
 * Holds one site's fields as a flat object. It combines the ids, query and status found in
 * ZhiDaAtSiteList's query info with the name, summary, address and logos of its app info.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

import com.baidu.clouda.mobile.utils.JsonUtils;

public class ZhiDaGetByAppId extends ZhiDaEntity {
    @JsonUtils.JsonField("app_id")
    public String appId;
    @JsonUtils.JsonField("sid")
    public String sid;
    @JsonUtils.JsonField("query")
    public String query;
    @JsonUtils.JsonField("name")
    public String name;
    @JsonUtils.JsonField("summary")
    public String summary;
    @JsonUtils.JsonField("app_url")
    public String appUrl;
    @JsonUtils.JsonField("status")
    public int status;

    public String logo75;
    public String logo90;
}
