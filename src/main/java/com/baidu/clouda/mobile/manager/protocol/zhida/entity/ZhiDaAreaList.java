/*
 * Describes an area tree response. content is the root area, and each ZhiDaAreaInfo may nest child
 * areas in sub. result carries a separate error string beside the inherited error fields.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

import com.baidu.clouda.mobile.utils.JsonUtils;

public class ZhiDaAreaList extends ZhiDaEntity {
    public ZhiDaAreaInfo content;// 结果

    public ZhiDaResultInfo result;// 结果

    public static class ZhiDaResultInfo extends ZhiDaEntity {
        public String error;
    }

    public static class ZhiDaAreaInfo extends ZhiDaEntity {
        @JsonUtils.JsonField("area_code")
        public String areaCode;
        @JsonUtils.JsonField("area_name")
        public String areaName;
        public ZhiDaAreaInfo[] sub;
    }

}
