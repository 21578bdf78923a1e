package com.baidu.clouda.mobile.manager.protocol;

import com.baidu.clouda.mobile.manager.data.DataParam;

/**
 * 接口协议推广
 */
public interface IProtocolExt {

    /**
     * 通过DataParam参数生成RequestData
     * 
     * @param param
     * @return
     */
    public ProtocolManager.RequestData parseRequestDataFromParam(DataParam param);

}
