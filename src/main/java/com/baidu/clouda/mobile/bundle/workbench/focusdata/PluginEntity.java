/*
 * Persists one plugin of a ZhiDa app in the xUtils "plugins" table: its name and display label,
 * icon source, installed and newer version, numeric type and install status, local and remote
 * paths, launch class, owning appId and whether it is shown on the workbench.
 */
package com.baidu.clouda.mobile.bundle.workbench.focusdata;

import android.text.TextUtils;

import com.baidu.clouda.mobile.manager.data.DataEntity;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "plugins")
public class PluginEntity extends DataEntity {

    /**
     * 数据库插件ID
     */
    public int pluginId;

    /**
     * 插件名称
     */
    public String pluginName;

    /**
     * 插件显示名称
     */
    public String pluginDisplay;

    /**
     * 插件图标资源ID
     */
    public String pluginIconResId;

    /**
     * 插件图标Url
     */
    public String pluginIconUrl;

    /**
     * 插件版本
     */
    public String pluginVersion;

    /**
     * 新版本号，如果插件可跟新的话，这个就是最新版本
     */
    public String pluginNewVersion;

    /**
     * 插件类型，从TYPE_EXTERNAL,TYPE_BUILTIN, TYPE_WEBAPP中取
     */
    public int pluginType;

    /**
     * 插件的安装状态，包括未安装，下载中，安装中，已安装，更新中
     */
    public int pluginStatus;

    /**
     * 插件安装路径
     */
    public String pluginInstallPath;

    /**
     * 插件下载路径
     */
    public String pluginDownloadPath;

    /**
     * 插件网络地址
     */
    public String pluginUrl;

    /**
     * 插件启动类
     */
    public String pluginClass;

    /**
     * 该插件是否放在工作台
     */
    public boolean pluginInWorkbench;

    /**
     * 哪个指搭的插件
     */
    public String appId;

    /**
     * 插件类型
     * 
     */
    public static enum PluginType {
        TYPE_EXTERNAL, TYPE_BUILTIN, TYPE_WEBAPP
    }

    /**
     * 插件状态
     * 
     */
    public static enum PluginStatus {
        STATUS_NOT_INSTALLED, STATUS_DOWNLOADING, STATUS_INSTALLING, STATUS_INSTALLED, STATUS_UPGRADING
    }

    /**
     * Two plugins are equal when their pluginName values match, two null names counting as equal;
     * every other field, appId included, is ignored. PluginListFragment relies on this through
     * List.contains.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PluginEntity ? TextUtils
                .equals(((PluginEntity) o).pluginName, pluginName) : super.equals(o);
    }
    
}
