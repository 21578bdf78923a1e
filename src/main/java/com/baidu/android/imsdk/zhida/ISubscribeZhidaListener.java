package com.baidu.android.imsdk.zhida;

import com.baidu.android.imsdk.IMListener;

/**
 * <p>Title:ISubscribeZhidaListener</p>
 * <p>Description:接口监听器</p>
 */
public interface ISubscribeZhidaListener extends IMListener {
    /**
     * @param errorCode
     * @param msg
     * @param sourceId 订阅成功的公众号appid
     * @return void    返回类型
     * @Title: onSubsribeZhidaResult
     * @Description: 订阅公众号结果异步接口
     */
    void onSubsribeZhidaResult(int errorCode, String msg, long sourceId);

    /**
     * @param errorCode
     * @param msg
     * @param sourceId 取消订阅的公众号appid
     * @return void    返回类型
     * @Title: onUnsubsribeZhidaResult
     * @Description: 取消订阅公众号结果异步接口
     */
    void onUnsubsribeZhidaResult(int errorCode, String msg, long sourceId);
}
