/*
 * Holds a plugin update response: the inherited error fields from ZhiDaEntity plus a nested result
 * whose string fields give the plugin's version, update flag, icon, download address and host
 * dependency.
 */
package com.baidu.clouda.mobile.manager.protocol.zhida;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;

public class ZhiDaPlgUpdateEntity extends ZhiDaEntity {

    public ZhiDaPluginUpdateInfo result;// 结果

    public static class ZhiDaPluginUpdateInfo extends ZhiDaEntity {
        public String level;
        public String display_name;// 插件显示名称
        public String cur_version;// String 当前版本号
        public String update;// 是否需要更新
        public String icon;// 插件显示图标
        public String url;// 下载地址
        public String apk_or_plugin;// 是否是独立的插件:0:宿主 1:独立插件
        public String host;// 所依赖的宿主
        public String host_verion;// 所依赖的宿主的版本号
    }

}
