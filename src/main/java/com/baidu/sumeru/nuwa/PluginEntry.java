/*
 * Holds one plugin registration (service name, class name, ak and version) and creates the plugin
 * object from the class name the first time initPlugin runs. loadClass resolves the name with
 * Class.forName and isPluginClass checks its type. The new instance then receives the name, the
 * version, the view, an Extras built from ak, and the client interface as its context. After that,
 * setAk and clearAk rewrite the ak inside the plugin's Extras, and they do nothing while no
 * instance exists.
 */
package com.baidu.sumeru.nuwa;

import com.baidu.sumeru.nuwa.api.INuwaInterface;
import com.baidu.sumeru.nuwa.api.INuwaWebView;
import com.baidu.sumeru.nuwa.api.IPlugin;
import com.baidu.sumeru.nuwa.api.Plugin;
import com.baidu.sumeru.utils.LogUtils;

/**
 * 插件信息实体类
 */
class PluginEntry {
    private final String LOG_TAG = PluginEntry.class.getSimpleName();

    //服务名
    public String serviceName = "";
    //js-app的ak
    public String ak = "";
    //NuwaJS的版本号
    public String version = "";
    //标识是否启动
    public boolean started = false;
    //标识是否启动失败
    public boolean failed = false;
    //标识是否是暂停状态
    public boolean paused = false;
    // 类的名字
    private String className = null;

    // 插件对象
    IPlugin plugin = null;

    /**
     * 构造函数
     *
     * @param service   服务名
     * @param className 类的路径名字
     * @param ak        app的ak
     * @param api       NuwaJS的版本号
     */
    public PluginEntry(String service, String className, String ak, String api) {
        this.serviceName = service;
        this.className = className;
        this.ak = ak;
        this.version = api;
        this.started = false;
        this.failed = false;
        this.paused = false;

        LogUtils.d(LOG_TAG, "create PluginEntry service: %s, className: %s, ak: %s, version: %s", service, className, ak, api);
    }

    /**
     * 实例化插件对象
     *
     * @param nuwaInterface nuwa客户端的接口对象
     * @param view          web代理对象
     * @return 出现异常返回false，否则返回true
     */
    public final boolean initPlugin(INuwaInterface nuwaInterface, INuwaWebView view) {
        boolean success = true;

        Class pluginClass = null;

        // The plugin is created only while it is null, so later calls keep the first instance and
        // return true without loading the class again.
        if (plugin == null) {
            try {
                pluginClass = loadClass(className);
                // A null class name or a class of another type only logs an error: success stays
                // true and plugin stays null, so callers must check the plugin rather than the
                // return value.
                if (isPluginClass(pluginClass)) {
                    //把这个插件实例化
                    plugin = (IPlugin) pluginClass.newInstance();

                    /// Plugin paramters
                    plugin.setName(serviceName);
                    plugin.setVersion(version);
                    plugin.setView(view);
                    plugin.setExtras(new Plugin.Extras(ak));
                    //设置nuwa客户端和插件的context是同一个
                    plugin.setContext(nuwaInterface);
                } else {
                    LogUtils.e(LOG_TAG, "fail to load plugin %s", serviceName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    /**
     * 通过类名加载类
     *
     * @param className 类名
     * @return 加载成功返回类对象，类名为null时返回null
     * @throws ClassNotFoundException 找不到类异常
     */
    private static Class loadClass(String className) throws ClassNotFoundException {
        Class clazz = null;
        // A null name gives null instead of an exception, and isPluginClass then rejects it.
        if (className != null) {
            clazz = Class.forName(className);
        }
        return clazz;
    }

    /**
     * 判断是否是插件类
     *
     * @param clazz 判断的类
     * @return true表示是插件类，false表示不是插件类
     */
    private static boolean isPluginClass(Class clazz) {
        // Accepts subclasses of Plugin as well as any IPlugin implementation; initPlugin casts the
        // new instance to IPlugin after this check.
        return clazz != null &&
                (Plugin.class.isAssignableFrom(clazz) || IPlugin.class.isAssignableFrom(clazz));
    }

    /**
     * 清空插件的AK
     */
    public final void clearAk() {
        if (this.plugin != null) {
            if (this.plugin.getExtras() != null) {
                this.plugin.getExtras().ak = null;
            }
        }
    }

    /**
     * 为插件设置AK
     *
     * @param ak AK
     */
    public final void setAk(String ak) {
        // Before initPlugin has created the plugin this does nothing, so the plugin only receives
        // the ak that the constructor stored when its Extras is built.
        if (this.plugin != null) {
            if (this.plugin.getExtras() != null) {
                this.plugin.getExtras().ak = ak;
            }
        }
    }
}
