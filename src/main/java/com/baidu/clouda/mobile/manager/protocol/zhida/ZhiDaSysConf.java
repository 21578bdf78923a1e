/*
 * Models a system configuration response: a numeric version and upgrade flag plus an array of
 * key/value string pairs. CONFIG_DISPLAY_PLUGINS is one key to look up among those pairs.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils;

public class ZhiDaSysConf extends ZhiDaEntity {
    public int version;// 版本号
    public int upgrade;// 是否需要更新

    @JsonUtils.JsonField("config_list")
    public ZhiDaConfigData[] configList;

    public static class ZhiDaConfigData extends ZhiDaEntity {
        @JsonUtils.JsonField("config_key")
        public String configKey;
        @JsonUtils.JsonField("config_value")
        public String configValue;
    }

    /**
     * 首页当前展示的插件
     */
    public static final String CONFIG_DISPLAY_PLUGINS = "display_plugins";
}
