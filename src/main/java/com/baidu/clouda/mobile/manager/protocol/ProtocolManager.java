/*
 * Routes request building to an IProtocolExt chosen per server. A static map from server name to
 * handler is filled by registerProtocolExt, and the static initializer registers a ZhiDaProtocol
 * under "server_zhida". parseRequestDataFromParam reads the param's dpt_server value, falls back
 * to "server_zhida" when it is null, and delegates to the handler found. The singleton itself
 * holds no state; all routing state is static.
 */
package com.baidu.clouda.mobile.manager.protocol;

import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;

/**
 * 接口协议管理器
 */
public class ProtocolManager implements IProtocolExt {

    public static class ResponseData {

        public boolean isErrorResult;

        public Class<?> errorClazz;

    }

    public static class RequestData {

        public String requestUrl;

        public HttpRequest.HttpMethod httpMethod;

        public RequestParams requestParams;
    }

    private static ProtocolManager mProtocolManagerInstance;

    /**
     * key: serverName<br />
     * value: protocol
     */
    private static HashMap<String, IProtocolExt> mServerMap;

    /**
     * 加入默认服务器
     */
    static {
        // This runs when the class is loaded, so the default handler is present before any lookup,
        // and this call is what creates the map.
        registerProtocolExt("server_zhida", new ZhiDaProtocol());
    }

    /**
     * 注册协议处理对象
     * 
     * @param serverName 服务器名
     * @param extension 扩展工厂类对象
     */
    public static synchronized void registerProtocolExt(String serverName, IProtocolExt extension) {
        if (mServerMap == null) {
            mServerMap = new HashMap<String, IProtocolExt>();
        }
        // A null name or handler is ignored without error, and a repeated name replaces the
        // earlier handler.
        if (serverName == null || extension == null) {
            return;
        }
        mServerMap.put(serverName, extension);
    }

    /**
     * 根据DataParam参数获取协议处理对象
     * 
     * @param param 接口参数
     * @return 协议基类对象
     */
    private static IProtocolExt parseProtocolExtFromParam(DataParam param) {
        // A null param throws here, and a name that was never registered makes the lookup return
        // null.
        final String serverName = param.getString(DataParam.DataParamType.dpt_server);
        return mServerMap.get(serverName == null ? "server_zhida" : serverName);
    }

    public static ProtocolManager getInstance() {

        // The instance is created lazily, with a second check under the class lock so that
        // concurrent first calls do not each build one.
        if (mProtocolManagerInstance == null) {
            synchronized (ProtocolManager.class) {
                if (mProtocolManagerInstance == null) {
                    mProtocolManagerInstance = new ProtocolManager();
                }
            }
        }

        return mProtocolManagerInstance;
    }

    @Override
    public RequestData parseRequestDataFromParam(DataParam param) {
        final IProtocolExt protocolExt = parseProtocolExtFromParam(param);
        // When no handler matches, the result is null rather than an exception.
        return protocolExt != null ? protocolExt.parseRequestDataFromParam(param) : null;
    }

}
