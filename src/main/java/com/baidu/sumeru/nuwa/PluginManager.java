/*
 * Routes JavaScript calls and client events to a fixed set of device plugins keyed by service
 * name. The constructor registers the default services from SERVICE_CLASSES as PluginEntry objects
 * and instantiates them. exec finds a plugin through getPlugin and runs it in one of two ways: on
 * the calling thread, returning the result as JSON, or on a four-thread pool, answering through
 * JavaScript callbacks on the web view. postMessage hands events to a HandlerThread, whose handler
 * clears the ak or injects the cached nuwa.js and then forwards each event to the client interface
 * and to every instantiated plugin. Lifecycle calls fan out to all plugins, and destroy stops the
 * thread and empties the registry.
 */
package com.baidu.sumeru.nuwa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.baidu.sumeru.SdkGlobalConstants;
import com.baidu.sumeru.nuwa.api.INuwaInterface;
import com.baidu.sumeru.nuwa.api.INuwaWebView;
import com.baidu.sumeru.nuwa.api.IPlugin;
import com.baidu.sumeru.nuwa.api.PluginResult;
import com.baidu.sumeru.utils.FileUtils;
import com.baidu.sumeru.utils.LogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

final class PluginManager {

    private static String LOG_TAG = "PluginManager";

    /**
     * Version string given to every default PluginEntry as its NuwaJS version.
     */
    private static String apiVersion = "1.0.0.0";

    HandlerThread installThread = null;
    private static final int MSG_INSTALL_PLUGIN = 4096;
    private static final int MSG_POST_MESSAGE = 4097;
    /**
     * Maps each service name to the plugin class loaded by reflection; addDefaultServices
     * registers one entry per pair, so getPlugin can only create services named here.
     */
    private static Map<String, String> SERVICE_CLASSES = null;

    static {
        SERVICE_CLASSES = new HashMap<String, String>();
        SERVICE_CLASSES.put("device.batterystatus", "com.baidu.sumeru.nuwa.plugin.BatteryListener");
        SERVICE_CLASSES.put("device.activity", "com.baidu.sumeru.nuwa.plugin.ActivityLauncher");
        SERVICE_CLASSES.put("device.connection", "com.baidu.sumeru.nuwa.plugin.Network");
        SERVICE_CLASSES.put("device.device", "com.baidu.sumeru.nuwa.plugin.Device");
        SERVICE_CLASSES.put("device.globalization","com.baidu.sumeru.nuwa.plugin.Globalization");
        SERVICE_CLASSES.put("filesystem.filesystem", "com.baidu.sumeru.nuwa.plugin.FileSystem");
    }

    /**
     * 保存本地的插件
     */
    private ConcurrentHashMap<String, PluginEntry> pluginEntries = new ConcurrentHashMap<String, PluginEntry>();

    /**
     * 执行任务的线程池
     */
    private ExecutorService executor = null;

    /**
     * Current ak; addDefaultServices copies it into each new entry, while setAk, clearAk and the
     * onPageStarted event replace it.
     */
    private String ak;

    /**
     * Maps URL prefixes to service names for shouldOverrideUrlLoading.
     */
    protected HashMap<String, String> urlPluginMap = new HashMap<String, String>();

    private MessageRecord messageRecord = MessageRecord.NO_MSG_REC;

    /**
     * nuwa.js text already wrapped by buildNuwaJsScript; it is filled on the first injection and
     * dropped by destroy, so the next injection reads the asset again.
     */
    private String nuwaJsCache;

    private enum MessageRecord {
        NO_MSG_REC, //初始时
        ONCONFIGLOAD_MSG_REC, //收到配置加载消息
        ONLIGHTAPPBORN_MSG_REC //收到onLightAppBorn消息
    }

    private boolean loaded = false;


    /**
     * Pairs an event name with its data so both travel as Message.obj to the handler thread.
     */
    private final class PostedMessage {
        public String action;
        public Object payload;

        public PostedMessage(String action, Object payload) {
            this.action = action;
            this.payload = payload;
        }
    }

    /**
     * Runs on installThread's looper, so posted events are handled one at a time, in posting
     * order, away from the thread that called postMessage.
     */
    private final class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POST_MESSAGE://收到MSG_POST_MESSAGE消息时
                    PostedMessage postedMessage = (PostedMessage) msg.obj;
                    String action = postedMessage.action;

                    Object payload = postedMessage.payload;

                    LogUtils.d(LOG_TAG, "postMessage " + action);

                    if ("onPageStarted".equals(action)) {
                        // 如果MSG_POST_MESSAGE是onPageStarted，那么清空ak
                        ak = null;
                        for (PluginEntry entry : pluginEntries.values()) {
                            entry.clearAk();
                        }
                    } else if ("onLightAppBorn".equals(action)) {
                        //onLightAppBorn 不需要额外处理
                    } else if ("onInjectNuwaJS".equals(action)) {
                        //注入nuwa.js到web 端
                        try {
                            // The asset is read only once; later onInjectNuwaJS events resend the
                            // cached text.
                            if (nuwaJsCache == null) {
                                // dump nuwa.js to memory
                                nuwaJsCache = buildNuwaJsScript(context);
                            }
                            LogUtils.d(LOG_TAG, "injecting nuwajs");
                            //这里不需要在包含<script>和结束符
                            webView.sendJavascript(nuwaJsCache);
                        } catch (Exception e) {
                            // A failed read or send is only logged, and the event is still
                            // forwarded below.
                            e.printStackTrace();
                        }

                    }

                    // 把事件交给nuwa客户端的接口
                    nuwaInterface.onMessage(action, payload);

                    // 把这个事件通知给所有插件
                    for (PluginEntry entry : pluginEntries.values()) {
                        if (entry.plugin != null) {
                            entry.plugin.onMessage(action, payload);

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private Context context = null;

    private INuwaWebView webView = null;

    private INuwaInterface nuwaInterface = null;

    private boolean firstInit;

    private Handler handler;

    /**
     * 构造函数
     *
     * @param view          web代理对象
     * @param nuwaInterface nuwa接的接口对象
     */
    public PluginManager(INuwaWebView view, INuwaInterface nuwaInterface) {
        this.nuwaInterface = nuwaInterface;
        // 获取context对象
        this.context = nuwaInterface.getActivity();
        // 缓存web代理对象
        this.webView = view;
        // 记录是第一次初始化
        this.firstInit = true;

        // 初始化线程池
        executor = new ThreadPoolExecutor(4, 4, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

        //此处设置核心线程超时回收
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);

        installThread = new HandlerThread("InstallThread");
        installThread.start();
        // 关联插件管理器和安装线程的looper
        handler = new MessageHandler(installThread.getLooper());

        LogUtils.d(LOG_TAG, "init()");
        // 如果插件管理器是第一次初始化
        if (this.firstInit) {
            // 添加默认服务
            this.addDefaultServices();
            this.firstInit = false;
        } else {
            // 如果不是第一次初始化，需要卸载所有智能插件
            this.pauseAll();
            this.destroy();
        }

        // 加载所有插件
        loadPlugins();

    }

    private void reinit() {

        LogUtils.d(LOG_TAG, "init()");
        // 如果插件管理器是第一次初始化
        if (this.firstInit) {
            // 添加默认服务
            this.addDefaultServices();
            this.firstInit = false;
        } else {
            // 如果不是第一次初始化，需要卸载所有智能插件
            this.pauseAll();
            this.destroy();
        }

        // 加载所有插件
        for (PluginEntry entry : pluginEntries.values()) {
            entry.initPlugin(nuwaInterface, webView);
        }

    }

    /**
     * 添加默认的服务
     */
    private void addDefaultServices() {
        // 遍历服务
        Iterator<Map.Entry<String, String>> it = SERVICE_CLASSES.entrySet().iterator();
        // putIfAbsent keeps any entry already registered. Calling this again only adds missing
        // defaults, each with a null plugin and the current this.ak.
        while (it != null && it.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            String className = entry.getValue();
            String service = entry.getKey();
            PluginEntry pluginEntry = new PluginEntry(service, className,
                    ak, apiVersion);
            LogUtils.d(LOG_TAG, "addService name: %s", pluginEntry.serviceName);
            pluginEntries.putIfAbsent(pluginEntry.serviceName, pluginEntry);
        }
    }

    /**
     * 实例化所有已登记的插件
     */
    private void loadPlugins() {
        // 初始化插件
        for (PluginEntry entry : pluginEntries.values()) {
            entry.initPlugin(nuwaInterface, webView);
        }
    }

    /**
     * 执行插件
     * @param service 插件的服务名
     * @param action 插件的动作名
     * @param callbackId 回调id
     * @param jsonArgs 参数
     * @param async 是否是异步
     * @return 执行结果
     */
    final String exec(final String service, final String action, final String callbackId, final String jsonArgs,  final boolean async) {
        // log exec
        LogUtils.v(LOG_TAG, "exec plugin service: %s, action: %s, callbackId: %s, async: %b", service, action, callbackId, async);

        // Without a web view no callback can be delivered, so the call ends at once with an empty
        // string.
        if (this.webView == null) {
            LogUtils.e(LOG_TAG, "exec error: app webview is null,");
            return "";
        }

        String retValue = "";

        final IPlugin plugin = getPlugin(service);
        // An unknown service, or a class that failed to load, returns an ERROR result as JSON
        // instead of throwing.
        if (plugin == null) {
            PluginResult err = new PluginResult(PluginResult.Status.ERROR, "The Plugin has not been installed");
            return err.getJSONString();
        }

        long t = new Date().getTime();

        PluginResult cr = null;
        boolean runAsync = async;
        try {
            // 把参数转换成JSON
            final JSONArray args = new JSONArray(jsonArgs);

            if (plugin != null) {
                // A plugin can keep an action on the calling thread through isSynch even when the
                // caller asked for async.
                runAsync = async && !plugin.isSynch(action);
                if (runAsync) {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // 在线程池中执行插件
                                PluginResult cr = plugin.execute(action, args, callbackId);
                                if (cr != null) {
                                    int status = cr.getStatus();
                                    // A NO_RESULT with keepCallback set is not delivered, which
                                    // leaves the JS callback open for later results; OK and plain
                                    // NO_RESULT go to the success callback, and any other status
                                    // goes to the error callback.
                                    if (status != PluginResult.Status.NO_RESULT.ordinal() || !cr.getKeepCallback()) {
                                        if (status == PluginResult.Status.OK.ordinal() ||
                                                status == PluginResult.Status.NO_RESULT.ordinal()) {
                                            webView.sendJavascript(cr.toSuccessCallbackString(callbackId));
                                        } else {
                                            webView.sendJavascript(cr.toErrorCallbackString(callbackId));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // 执行插件报错，则回调到插件js的错误回调函数
                                e.printStackTrace();
                                // An exception on a pool thread cannot reach the caller of exec,
                                // so it is reported through the JS error callback instead.
                                PluginResult err2 = new PluginResult(PluginResult.Status.ERROR, e.toString());
                                webView.sendJavascript(err2.toErrorCallbackString(callbackId));
                            }
                            // logit
                            LogUtils.e(LOG_TAG, "end to call sync plugin interface " + plugin.getName() + "_" + action);
                        }
                    });
                    // The async path returns an empty string at once; the real answer reaches the
                    // page later through sendJavascript.
                    return "";
                } else {
                    // 同步调用插件的execute，返回执行结果
                    cr = plugin.execute(action, args, callbackId);
                    if (cr == null) {
                        return "";
                    }

                    // Same keepCallback rule as the async path: an empty string tells the caller
                    // that the result is still pending.
                    if (cr.getStatus() == PluginResult.Status.NO_RESULT.ordinal() &&
                            cr.getKeepCallback()) {
                        return "";
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            cr = new PluginResult(PluginResult.Status.ERROR, e.toString());
        }

        // 如果是异步调用
        if (runAsync) {
            // runAsync is still true here only when an exception was caught above, so the error is
            // both sent to the JS callback and returned.
            if (cr == null) {
                cr = new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
            }
            // 执行错误则回调到插件js的错误回调函数
            this.webView.sendJavascript(cr.toErrorCallbackString(callbackId));
        }
        // 返回执行结果
        retValue = (cr != null) ? cr.getJSONString() : "{ status: 0, message: 'all good' }";

        return retValue;
    }

    /**
     * 根据service名获取IPlugin对象
     *
     * @param service 插件服务名
     * @return 返回插件对象
     */
    private IPlugin getPlugin(String service) {
        PluginEntry entry = null;
        LogUtils.d(LOG_TAG, "createPluginEntryIfNeeded param: %s", service);
        // A missing service triggers registration of any missing default service. A name outside
        // SERVICE_CLASSES still ends with null.
        if (this.pluginEntries.get(service) == null) {
            this.addDefaultServices();
        }
        entry = (PluginEntry) this.pluginEntries.get(service);
        if (entry != null) {
            // For an entry that already has a plugin this returns without changes, so it only
            // retries entries that were never loaded or whose loading failed.
            entry.initPlugin(nuwaInterface, webView);
        }
        return ((entry != null) ? entry.plugin : null);
    }

    /**
     * 根据service名获取PluginEntry对象
     *
     * @param service 插件服务名
     * @return 返回插件详细信息对象
     */
    private PluginEntry getOrCreateEntry(String service) {

        PluginEntry entry = null;
        LogUtils.d(LOG_TAG, "createPluginEntryIfNeeded param: %s", service);
        // Same lookup as getPlugin, but it returns the entry without instantiating its plugin.
        if (this.pluginEntries.get(service) == null) {
            this.addDefaultServices();
        }
        entry = (PluginEntry) this.pluginEntries.get(service);
        return entry;
    }

    /**
     * 添加service
     *
     * @param pluginEntry 插件详细信息
     */
    private void addService(PluginEntry pluginEntry) {
        LogUtils.d(LOG_TAG, "addService name: %s", pluginEntry.serviceName);
        // Unlike addDefaultServices, put replaces an existing entry that has the same service
        // name.
        this.pluginEntries.put(pluginEntry.serviceName, pluginEntry);
    }

    /**
     * 把NuwaJS脚本加载到appweb中
     */
    private void injectNuwaJs() {
        try {
            if (nuwaJsCache == null) {
                // dump nuwa.js to memory
                nuwaJsCache = buildNuwaJsScript(context);
            }
            LogUtils.d(LOG_TAG, "injecting nuwajs");
            //这里不需要在包含<script>和结束符
            webView.sendJavascript(nuwaJsCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从Assets读取js脚本
     *
     * @param context 上下文
     * @return 包裹了try/catch的nuwa.js脚本，已有缓存时返回缓存
     */
    private String buildNuwaJsScript(Context context) {
        LogUtils.d(LOG_TAG, "dump nuwa.js to memory");
        // 读取Assets中的js脚本
        return nuwaJsCache != null ? nuwaJsCache : "try{" +
                FileUtils.getFromAssets(context, SdkGlobalConstants.NUWAJS_ASSET)
                + "}catch(e){console.log('nuwajs init error: ' + e);}";
    }

    /**
     * 暂停所有插件
     */
    final void pauseAll() {
        for (PluginEntry entry : pluginEntries.values()) {
            if (entry.plugin != null) {
                entry.plugin.onPause(false);
            }
        }
    }

    /**
     * 恢复所有插件
     */
    final void resumeAll() {
        for (PluginEntry entry : pluginEntries.values()) {
            if (entry.plugin != null) {
                entry.plugin.onResume(false);
            }
        }
    }

    /**
     * 销毁插件管理器
     */
    final void destroy() {

        if (installThread != null) {
            // After the looper quits, events that postMessage sends to the handler are no longer
            // handled.
            installThread.quit();
            installThread = null;
        }

        for (PluginEntry entry : pluginEntries.values()) {
            // 销毁所有插件
            if (entry.plugin != null) {
                entry.plugin.onDestroy();
            }
        }
        // 释放缓存的脚本
        this.nuwaJsCache = null;
        // 清除缓存的插件
        pluginEntries.clear();
    }

    /**
     * 所有注册的插件都接受消息，一般是客户端发送的消息，然后分发给插件
     *
     * @param id    事件名
     * @param data  事件携带的数据
     * @return 始终返回null
     */
    final Object postMessage(String id, Object data) {
        // Returns before any handling; the event is processed later on installThread, so the
        // return value reflects nothing about plugin reactions.
        handler.obtainMessage(MSG_POST_MESSAGE, new PostedMessage(id, data)).sendToTarget();
        return null;
    }

    /**
     * 返回新的intent
     *
     * @param intent intent
     */
    final void onNewIntent(Intent intent) {
        // 把这个回调通知给所有插件
        for (PluginEntry entry : pluginEntries.values()) {
            if (entry.plugin != null) {
                entry.plugin.onNewIntent(intent);
            }
        }
    }

    /**
     * 判断url是否需要覆写
     *
     * @param url url地址
     * @return true表示url覆写，false表示不覆写
     */
    final boolean shouldOverrideUrlLoading(String url) {
        // 遍历url插件MAP
        for (Map.Entry<String, String> urlMap : urlPluginMap.entrySet()) {
            // 当url以某个前缀开头时，交给对应的Plugin处理
            if (url.startsWith(urlMap.getKey())) {
                // HashMap iteration order is unspecified, so when two prefixes both match, which
                // plugin handles the URL does not depend on prefix length.
                return this.getPlugin(urlMap.getValue()).onOverrideUrlLoading(url);
            }
        }

        return false;
    }

    /**
     * 安装插件
     *
     * @param pluginName 插件名字
     * @param options    插件对应的配置参数json
     */
    private void installPlugin(String pluginName, JSONObject options) {
        // 记录安装的插件名字和配置参数
        LogUtils.v(LOG_TAG, "install plugin name: %s, options: %s", pluginName, options);
        Message msg = this.handler.obtainMessage(MSG_INSTALL_PLUGIN);
        Bundle bundle = msg.getData();
        bundle.putString("PLUGIN_NAME", pluginName);
        msg.obj = options;
        msg.sendToTarget();
    }

    /**
     * 为所有插件设置AK
     *
     * @param ak AK
     */
    private void setAk(String ak) {
        // Entries created later by addDefaultServices pick up this value, and existing plugins get
        // it through their Extras.
        this.ak = ak;
        for (PluginEntry entry : pluginEntries.values()) {
            entry.setAk(ak);
        }
    }

    /**
     * 清除所有插件的AK
     */
    private void clearAk() {
        this.ak = null;
        for (PluginEntry entry : pluginEntries.values()) {
            entry.clearAk();
        }
    }
}
