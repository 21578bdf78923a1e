/*
 * Holds a request URL, a debug URL and the ZhiDaParam array for one request. All three are set
 * once by the constructor and read only through getters, and getParams hands back the stored array
 * itself.
 */
package com.baidu.clouda.mobile.manager.protocol;

import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;

/**
 * 接口协议实体
 */
public class ProtocolEntity {

    private String url;

    private String debugUrl;

    private ZhiDaProtocol.ZhiDaParam[] params;

    public ProtocolEntity(String url, String debugUrl, ZhiDaProtocol.ZhiDaParam[] params) {
        super();
        this.url = url;
        this.debugUrl = debugUrl;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public String getDebugUrl() {
        return debugUrl;
    }

    /**
     * 参数列表
     * 
     * @return
     */
    public ZhiDaProtocol.ZhiDaParam[] getParams() {
        return params;
    }

}
