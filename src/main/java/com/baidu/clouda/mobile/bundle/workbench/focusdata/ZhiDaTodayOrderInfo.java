/*
 * Holds today's order figures, copied from a ZhiDaGetOrderAppInfo, and returns one of them by
 * HummerType, so callers can fill in a statistic by its type without knowing which field holds it.
 */
package com.baidu.clouda.mobile.bundle.workbench.focusdata;

import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaGetOrderAppInfo;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerGetInfo;

/**
 * 今日订单数据（订单数、成交额），由 get_order_app_info 的结果得来
 */
public class ZhiDaTodayOrderInfo {

    public String amount;
    public String total;

    /**
     * null 进 null 出
     */
    public static ZhiDaTodayOrderInfo fromOrderInfo(ZhiDaGetOrderAppInfo orderAppInfo) {
        if (orderAppInfo == null) {
            return null;
        }
        ZhiDaTodayOrderInfo info = new ZhiDaTodayOrderInfo();
        // Both fields are copied unchanged; nothing is parsed or formatted here.
        info.amount = orderAppInfo.amount;
        info.total = orderAppInfo.total;
        return info;
    }

    /**
     * order_count 取订单数，total_amount 取成交额，其它类型返回默认值
     */
    public String getDataByType(ZhiDaHummerGetInfo.HummerType type, String defaultResult) {
        // order_count reads total and total_amount reads amount. Any other type, null included,
        // returns defaultResult, which may itself be null.
        if (type == ZhiDaHummerGetInfo.HummerType.order_count) {
            return total;
        } else if (type == ZhiDaHummerGetInfo.HummerType.total_amount) {
            return amount;
        }
        return defaultResult;
    }

    @Override
    public String toString() {
        return "ZhiDaTodayOrderInfo{amount=" + amount + ",total=" + total + "}";
    }
}
