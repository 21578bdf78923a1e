/*
 * Maps a reply made of a request_id and a data array of status entries. Each entry has an error
 * code, an error message, a flag and a now value, and all of them are kept as strings.
 */
package com.baidu.clouda.mobile.bundle.commodity.response;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;

public class SpuItemListResponse extends ZhiDaEntity {
    @JsonField("data")
    public SpuItemListEntity[] data;
    @JsonField("request_id")
    public String requestId;

    public static class SpuItemListEntity {
        @JsonField("error_code")
        public String errorCode;
        @JsonField("error_msg")
        public String errorMsg;
        @JsonField("flag")
        public String flag;
        @JsonField("now")
        public String now;
    }
}
