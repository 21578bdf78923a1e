/*
 * Static helper for the report screens. It holds groups of wheel-item string resource ids, the
 * time ranges and the metrics for each report kind, and builds DataParam requests for the visit,
 * order and coupon reports. Each builder maps the selected time-range id through getDiffDayFromId,
 * isHourId or getCouponTypeFromId, fills in the app id from ContactHelper and the shared pn and ps
 * values, and appends the hash parameter. On an exception a builder logs it and returns whatever
 * param it had assigned by then.
 */
package com.baidu.clouda.mobile.bundle.report;

import android.content.Context;

import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerCouponList;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerOrderList;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaReportList;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.sumeru.sso.BaiduAppSSOJni;

public class ReportHelper {

    /**
     * The first five ids are the time ranges that the helper methods below recognise, and the
     * remaining ids are metrics.
     */
    public static final int[] ALL_IDS = new int[]{
            R.string.wheel_item_last_seven_day,
            R.string.wheel_item_last_fourteen_day,
            R.string.wheel_item_last_thirty_day,
            R.string.wheel_item_yesterday,
            R.string.wheel_item_last_three_day,
            R.string.wheel_item_pv,
            R.string.wheel_item_uv,
            R.string.wheel_item_add_customer,
            R.string.wheel_item_total_customer,
            R.string.wheel_item_order_num,
            R.string.wheel_item_order_amount,
            R.string.wheel_item_order_conversion,
            R.string.wheel_item_coupon_pv,
            R.string.wheel_item_coupon_recv_num,
            R.string.wheel_item_coupon_recv_rate,
            R.string.wheel_item_coupon_used_num,
            R.string.wheel_item_coupon_used_rate
    };

    // 访问分析
    public static final int ID_REPORT_VISIT_ANALYSE = R.string.card_report_visit;

    /**
     * Visit metrics: the yesterday set has two entries, and the other set adds add_customer as a
     * third.
     */
    public static final int[] VISIT_YESTERDAY_IDS = new int[]{
            R.string.wheel_item_pv,
            R.string.wheel_item_uv
    };

    public static final int[] VISIT_OTHER_IDS = new int[]{
            R.string.wheel_item_pv,
            R.string.wheel_item_uv,
            R.string.wheel_item_add_customer
    };


    // 订单分析
    public static final int ID_REPORT_ORDER_ANALYSE = R.string.card_report_order;

    /**
     * Order metrics: the yesterday set omits the conversion metric found in the other set.
     */
    public static final int[] ORDER_YESTERDAY_IDS = new int[]{
            R.string.wheel_item_order_num,
            R.string.wheel_item_order_amount
    };

    public static final int[] ORDER_OTHER_IDS = new int[]{
            R.string.wheel_item_order_num,
            R.string.wheel_item_order_amount,
            R.string.wheel_item_order_conversion
    };


    //优惠券分析
    public static final int ID_REPORT_COUPON_ANALYSE = R.string.card_report_coupon;

    /**
     * Coupon metrics: the yesterday set omits both rate metrics found in the other set.
     */
    public static final int[] COUPON_YESTERDAY_IDS = new int[]{
            R.string.wheel_item_coupon_pv,
            R.string.wheel_item_coupon_recv_num,
            R.string.wheel_item_coupon_used_num
    };

    public static final int[] COUPON_OTHER_IDS = new int[]{
            R.string.wheel_item_coupon_pv,
            R.string.wheel_item_coupon_recv_num,
            R.string.wheel_item_coupon_recv_rate,
            R.string.wheel_item_coupon_used_num,
            R.string.wheel_item_coupon_used_rate
    };

    /**
     * These pn and ps values are shared by all three builders below.
     */
    public static final int PARAM_PN = 1;
    public static final int PARAM_PS = 40;

    public static final int ERROR_INVALID_DATE_TIME = 70132;

    /**
     * Requests status_customer_general for the date range from getDateBefore(diffDay) to
     * getDateBefore(-1), parsed into ZhiDaReportList. For example, last_seven_day gives a start of
     * getDateBefore(-7) and flag 0, while yesterday gives a start and end of getDateBefore(-1).
     */
    public static DataParam buildVisitParam(Context context, int id,
                                                  DataManager.OnLoadDataListener loadDataListener) {

        DataParam param = null;

        try {

            int diffDay = getDiffDayFromId(id);
            int hour = isHourId(id) ? 1 : 0;
            // isHourId is true for yesterday, so this override leaves last_three_day as the only
            // id that sends flag 1.
            if (id == R.string.wheel_item_yesterday) {
                hour = 0;
            }

            String sDate = CommonUtils.getDateBefore(diffDay);
            // 当前日期的前一天
            String eDate = CommonUtils.getDateBefore(-1);

            param = new DataParam.Builder()
                    .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                    .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.status_customer_general)
                    .setOnLoadDataListener(loadDataListener)
                    .setString(ZhiDaProtocol.ZhiDaParam.app_id, ContactHelper.getZhiDaAppid(context))
                    .setString(ZhiDaProtocol.ZhiDaParam.start, sDate)
                    .setString(ZhiDaProtocol.ZhiDaParam.end, eDate)
                    .setInt(ZhiDaProtocol.ZhiDaParam.flag, hour)
                    .setInt(ZhiDaProtocol.ZhiDaParam.pn, PARAM_PN)
                    .setInt(ZhiDaProtocol.ZhiDaParam.ps, PARAM_PS)
                    .setInt(ZhiDaProtocol.ZhiDaParam.order, 1)
                    .setClass(ZhiDaReportList.class)
                    .build();

            // If this call throws, param has already been built, so the catch returns it without
            // the appended hash parameter.
            BaiduAppSSOJni.appendHashParam(context, param);

        } catch (Exception e) {
            LogUtils.d1("e=" + e);
        }

        return param;
    }

    /**
     * Requests hummer_static_order with the same start and end dates as the visit request but
     * without a flag. An unrecognised id gives diffDay 0, so the start is getDateBefore(0).
     */
    public static DataParam buildOrderParam(Context context, int id,
                                                  DataManager.OnLoadDataListener loadDataListener) {

        DataParam param = null;

        try {
            int diffDay = getDiffDayFromId(id);

            String sDate = CommonUtils.getDateBefore(diffDay);
            // 当前日期的前一天
            String eDate = CommonUtils.getDateBefore(-1);

            param = new DataParam.Builder()
                    .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                    .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.hummer_static_order)
                    .setOnLoadDataListener(loadDataListener)
                    .setString(ZhiDaProtocol.ZhiDaParam.app_id, ContactHelper.getZhiDaAppid(context))
                    .setString(ZhiDaProtocol.ZhiDaParam.start, sDate)
                    .setString(ZhiDaProtocol.ZhiDaParam.end, eDate)
                    .setInt(ZhiDaProtocol.ZhiDaParam.order, 1)
                    .setInt(ZhiDaProtocol.ZhiDaParam.pn, PARAM_PN)
                    .setInt(ZhiDaProtocol.ZhiDaParam.ps, PARAM_PS)
                    .setClass(ZhiDaHummerOrderList.class)
                    .build();

            BaiduAppSSOJni.appendHashParam(context, param);

        } catch (Exception e) {
            LogUtils.d1("e=" + e);
        }

        return param;
    }

    /**
     * Sends no dates, only a type string and an hour flag. For example, yesterday gives "day" with
     * hour 1, and last_three_day gives a null type with hour 1, since getCouponTypeFromId has no
     * case for it.
     */
    public static DataParam buildCouponParam(Context context, int id,
                                                   DataManager.OnLoadDataListener loadDataListener) {

        DataParam param = null;

        try {

            String type = getCouponTypeFromId(id);
            int hour = isHourId(id) ? 1 : 0;
            param = new DataParam.Builder()
                    .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                    .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.hummer_coupon_detail)
                    .setOnLoadDataListener(loadDataListener)
                    .setString(ZhiDaProtocol.ZhiDaParam.app_id, ContactHelper.getZhiDaAppid(context))
                    .setInt(ZhiDaProtocol.ZhiDaParam.hour, hour)
                    .setString(ZhiDaProtocol.ZhiDaParam.type, type)
                    .setInt(ZhiDaProtocol.ZhiDaParam.pn, PARAM_PN)
                    .setInt(ZhiDaProtocol.ZhiDaParam.ps, PARAM_PS)
                    .setInt(ZhiDaProtocol.ZhiDaParam.order, 1)
                    .setClass(ZhiDaHummerCouponList.class)
                    .build();

            BaiduAppSSOJni.appendHashParam(context, param);

        } catch (Exception e) {
            LogUtils.d1("e=" + e);
        }

        return param;
    }

    /**
     * True only for the yesterday and last-three-day ids.
     */
    public static boolean isHourId(int id) {
        return (id == R.string.wheel_item_yesterday || id == R.string.wheel_item_last_three_day);
    }

    /**
     * Returns null for last_three_day and for any metric id.
     */
    public static String getCouponTypeFromId(int id) {
        String type = null;

        switch (id) {
            case R.string.wheel_item_last_seven_day:
                type = "week";
                break;
            case R.string.wheel_item_last_fourteen_day:
                type = "twoweek";
                break;
            case R.string.wheel_item_last_thirty_day:
                type = "month";
                break;
            case R.string.wheel_item_yesterday:
                type = "day";
                break;
            default:
                break;
        }

        return type;
    }

    /**
     * Returns a negative day offset for each of the five time-range ids and 0 for any other id.
     */
    public static int getDiffDayFromId(int id) {
        int diffDay = 0;

        switch (id) {
            case R.string.wheel_item_last_seven_day:
                diffDay = -7;
                break;
            case R.string.wheel_item_last_fourteen_day:
                diffDay = -14;
                break;
            case R.string.wheel_item_last_thirty_day:
                diffDay = -30;
                break;
            case R.string.wheel_item_yesterday:
                diffDay = -1;
                break;
            case R.string.wheel_item_last_three_day:
                diffDay = -3;
                break;
            default:
                break;

        }

        return diffDay;
    }

}
