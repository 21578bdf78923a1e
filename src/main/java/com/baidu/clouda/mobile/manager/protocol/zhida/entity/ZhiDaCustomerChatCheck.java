/*
 * Wraps a chat check reply whose success string counts as true only when it equals "1".
 */
package com.baidu.clouda.mobile.manager.protocol.zhida.entity;

public class ZhiDaCustomerChatCheck extends ZhiDaEntity {
    public String success;// 成功失败

    /**
     * 是否成功
     *
     * @return 成功失败
     */
    public boolean isSuccess() {
        return "1".equals(success);
    }
}
