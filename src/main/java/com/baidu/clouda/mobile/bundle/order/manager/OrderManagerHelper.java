/*
 * Builds the DataParam request objects for order lists, order detail and order app statistics, and
 * maps order fields to display text and icons. Each request builder starts from a
 * DataParam.Builder preset with a data type, a response class and, for account-bound requests, the
 * signed-in account's sid. It then chains filter setters, attaches a load listener and builds, and
 * the detail and search helpers pass the built DataParam through appendHashParam last. The phone
 * and order-number searches write two static date fields in setDateRange and read them right
 * after, so those steps must keep their order. The filter helpers fill caller-supplied maps from
 * option-label arrays by index, and hashMapToInt turns a chosen label back into a request integer.
 */
package com.baidu.clouda.mobile.bundle.order.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.customer.order.CustomerOrderList;
import com.baidu.clouda.mobile.bundle.customer.order.UidOrderList;
import com.baidu.clouda.mobile.bundle.order.widget.PointerPopupWindow;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaGetOrderAppInfo;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaOrderInfoDetail;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaOrderList;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.baidu.sumeru.sso.BaiduAppSSOJni;

import java.util.Map;

/*
 * 订单管理模块专用的助手类
 */
public class OrderManagerHelper {

    // 当前登录用户的识达信息实体类
    private static SimpleZhiDaEntity currentEntity;

    // 查询三个月之前的订单时使用的固定起始日期
    private static final String fixedStartDate = "20140610";

    // 筛选项注册用复用字符串
    private static final String copyLabel = "detail_message_copy";
    /**
     * Values stored in the filter maps by the initQuery methods. An empty value means the filter
     * is left unset, and hashMapToInt turns it into NEEDLESS_PARAM rather than parsing it.
     */
    private static final String emptyTypeValue = "";
    private static final String typeOnlineValue = "1";
    private static final String typeOfflineValue = "2";
    private static final String emptyOtherValue = "";
    private static final String payNoPayValue = "0";
    /**
     * Payment-status values match the codes getStatusText and parseStatusResId switch on, e.g.
     * "20" here and case 20 there.
     */
    private static final String payWaitDeliveryValue = "20";
    private static final String payWaitPickupValue = "21";
    private static final String payShippedValue = "8";
    private static final String payPickedUpValue = "9";
    private static final String payReservationValue = "10";
    private static final String payHavePayValue = "1";
    private static final String payTotalRefundValue = "4";
    private static final String payClosedValue = "5";
    /**
     * Day offsets, kept as strings so they fit the Map<String, String> filled by initQueryDate.
     */
    private static final String dateTodayValue = "0";
    private static final String dateYesterdayValue = "-1";
    private static final String dateLastWeekValue = "-6";
    private static final String dateLastMonthValue = "-29";

    // 默认请求参数 - 默认页码
    public static final int PN = 1;
    // 默认请求参数 - 默认分页大小
    public static final int PS = 15;
    // 默认请求参数 - 最大分页大小
    public static final int MAX_PS = 999;
    // 默认请求参数 - 近三个月查询
    public static final int QUERY_LAST_THREE_MONTH = -59;
    // 默认请求参数 - 时间类型为过去三个月
    public static final int TIME_RANGE_LAST_THREE_MONTH = 1;
    // 默认请求参数 - 时间类型为3个月前
    public static final int TIME_RANGE_THREE_MONTH_AGO = 2;

    // 默认请求参数 - 线上订单
    public static final int ORDER_ONLINE_PARAM = 1;
    // 默认请求参数 - 筛选项未选值时返回的值
    public static final int NEEDLESS_PARAM = 256;

    // 复制弹出框Y轴偏移
    public static final int POPUP_WINDOW_Y_OFF = 20;

    // 筛选的起止日期
    private static String rangeStartDate = "";
    /**
     * Written only by setDateRange and read by the two "2" search builders right after it. Both
     * fields are static, so each search call overwrites the previous range.
     */
    private static String rangeEndDate = "";

    /**
     * web端识别单点登录使用数据列表协议参数。
     *
     * @param context
     *         Context。
     */
    public static void appendHashParam(Context context, DataParam param) {
        // Takes a finished DataParam rather than a builder, which is why every caller invokes it
        // after build().
        BaiduAppSSOJni.appendHashParam(context, param);
    }

    /**
     * 默认参数链式绑定 页码。
     *
     * @param builder
     * @param pn
     * @return builder
     */
    public static DataParam.Builder appendPnQuery(DataParam.Builder builder, int pn) {
        // pn is the page number, and PN (1) is the default first page.
        return builder.setInt(ZhiDaProtocol.ZhiDaParam.pn, pn);
    }

    /**
     * 默认参数链式绑定。
     *
     * @param onLoadDataListener
     */
    public static DataParam appendListener(DataParam.Builder builder, DataManager.OnLoadDataListener onLoadDataListener) {
        // Ends a chain by setting the listener and building, so nothing can be added to this
        // request afterwards.
        return builder.setOnLoadDataListener(onLoadDataListener).build();
    }

    /**
     * 上传参数选择是否在线或者离线
     *
     * @param builder
     * @param isOnline
     * @return builder
     */
    public static DataParam.Builder appendIsOnlineQuery(DataParam.Builder builder, int isOnline) {
        return builder.setInt(ZhiDaProtocol.ZhiDaParam.is_online, isOnline);
    }

    /**
     * 上传参数选择筛选订单状态
     *
     * @param builder
     * @param status
     * @return builder
     */
    public static DataParam.Builder appendStatusQuery(DataParam.Builder builder, int status) {
        return builder.setInt(ZhiDaProtocol.ZhiDaParam.status, status);
    }

    /**
     * 上传参数选择筛选订单日期。
     *
     * @param builder
     * @param startDate
     * @param endDate
     * @return builder
     */
    public static DataParam.Builder appendDateQuery(DataParam.Builder builder,
                                                    String startDate, String endDate) {
        return builder
                .setString(ZhiDaProtocol.ZhiDaParam.range_start_time, startDate)
                .setString(ZhiDaProtocol.ZhiDaParam.range_end_time, endDate);
    }

    /**
     * 每次调用表头请求都需要按当前登录的账号数据而定，故此方法抽象化所有的params。
     *
     * @param context
     *
     * @return builder With sid、Class、OrderType
     */
    @Deprecated
    public static DataParam.Builder buildDefaultParam(Context context) {
        // sid comes from getSid, which also refreshes currentEntity. ps starts at PS (15), and the
        // deprecated search builders overwrite it with MAX_PS.
        return new DataParam.Builder()
                .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.order_list)
                .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                .setInt(ZhiDaProtocol.ZhiDaParam.sid, getSid(context))
                .setClass(ZhiDaOrderList.class)
                .setInt(ZhiDaProtocol.ZhiDaParam.ps, PS);
    }

    /**
     * 每次调用过去三个月数据的表头请求都需要按当前登录的账号数据而定，故此方法抽象化所有的params。
     *
     * @param context
     *
     * @return builder With sid、Class、OrderType
     */
    public static DataParam.Builder buildDefaultParam2(Context context) {
        // Delegates with PS, so callers get 15 rows per page unless they override ps.
        return buildDefaultParam2(context,PS);
    }

    /**
     * The int argument is written to ps (page size), not to a page number.
     */
    public static DataParam.Builder buildDefaultParam2(Context context,int page) {
        // time_range is preset to TIME_RANGE_LAST_THREE_MONTH (1). applyTimeRange may overwrite it
        // with 2 later in the chain.
        return new DataParam.Builder()
                .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.order_list2)
                .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                .setInt(ZhiDaProtocol.ZhiDaParam.sid, getSid(context))
                .setInt(ZhiDaProtocol.ZhiDaParam.time_range, TIME_RANGE_LAST_THREE_MONTH)
                .setClass(ZhiDaOrderList.class)
                .setInt(ZhiDaProtocol.ZhiDaParam.ps, page);
    }

    /**
     * 生成订单统计数据协议参数
     *
     * @param context
     * @return
     */
    public static DataParam.Builder buildTodayOrderParam(Context context, String appId) {
        // Unlike the list builders, this request carries no sid, only the app id, and it expects a
        // ZhiDaGetOrderAppInfo response.
        return new DataParam.Builder()
                .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.get_order_app_info)
                .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                .setString(ZhiDaProtocol.ZhiDaParam.app_id, appId)
                .setClass(ZhiDaGetOrderAppInfo.class);
    }

    /**
     * 获得当前账号的sid
     *
     * @param context
     *            Context
     * @return int
     */
    private static int getSid(Context context) {
        // Side effect: stores the current account entity in the static field, so every builder
        // that asks for a sid refreshes it.
        currentEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
        // The sid string is parsed with 0 passed as the fallback value.
        return CommonUtils.parseInt(ZhiDaHelper.getZhiDaSid(currentEntity), 0);
    }

    /**
     * 获取最终数据列表子项中的订单状态。
     *
     *
      * @param context
     * @param entity
     *            原生或者查询数据。
     * @return String
     */
    public static String getOrderStatus(Context context, ZhiDaEntity entity) {
        // Only ZhiDaOrderInfo, CustomerOrderValuesList and UidOrderResult carry a status here. A
        // null entity, any other type, or an empty status returns "".
        ZhiDaOrderList.ZhiDaOrderInfo order1 = null;
        // At most one of the three locals becomes non-null, so the else-if chain below reads the
        // status from that one only.
        CustomerOrderList.CustomerOrderValuesList order2 = null;
        UidOrderList.UidOrderResult order3 = null;
        if (entity != null) {
            if (entity instanceof ZhiDaOrderList.ZhiDaOrderInfo) {
                order1 = (ZhiDaOrderList.ZhiDaOrderInfo) entity;
            } else if (entity instanceof CustomerOrderList.CustomerOrderValuesList) {
                order2 = (CustomerOrderList.CustomerOrderValuesList) entity;
            } else if (entity instanceof UidOrderList.UidOrderResult) {
                order3 = (UidOrderList.UidOrderResult) entity;
            }
        }
        // Only emptiness is checked before parsing, so a non-numeric status string throws
        // NumberFormatException.
        String status = "";
        if (order1 != null && !TextUtils.isEmpty(order1.status)) {
            status = getStatusText(context, Integer.parseInt(order1.status));
        } else if (order2 != null && !TextUtils.isEmpty(order2.status)) {
            status = getStatusText(context, Integer.parseInt(order2.status));
        } else if (order3 != null && !TextUtils.isEmpty(order3.status)) {
            status = getStatusText(context, Integer.parseInt(order3.status));
        }
        return status;
    }

    /**
     * 获取订单当前状态的文本描述。
     *
     * @param context
     * @param status
     *            状态码。
     * @return String
     */
    private static String getStatusText(Context context, int status) {
        String op = "";
        // Example: status 21 gives status_wait_to_pick_up_goods, and an unlisted code such as 7
        // falls to status_other_states. The text is never empty for a parsed code.
        switch (status) {
            case 0:
                op = context.getString(R.string.status_no_pay);
                break;
            case 1:
                op = context.getString(R.string.status_have_pay);
                break;
            case 2:
                op = context.getString(R.string.status_in_pay);
                break;
            case 3:
                op = context.getString(R.string.status_a_refund);
                break;
            case 4:
                op = context.getString(R.string.status_total_refund);
                break;
            case 5:
                op = context.getString(R.string.status_have_close);
                break;
            case 21:
                op = context.getString(R.string.status_wait_to_pick_up_goods);
                break;
            case 9:
                op = context.getString(R.string.status_has_been_pick_up_goods);
                break;
            case 20:
                op = context.getString(R.string.status_wait_for_delivery);
                break;
            case 8:
                op = context.getString(R.string.status_has_been_shipped);
                break;
            case 10:
                op = context.getString(R.string.status_reservation_success);
                break;
            default:
                op = context.getString(R.string.status_other_states);
                break;
        }
        return op;
    }

    public static int parseStatusResId(String status) {
        int id = 0;
        // A null or empty status becomes 0 and so shows the no-pay icon. A non-numeric string
        // throws NumberFormatException.
        int sta = !TextUtils.isEmpty(status) ? Integer.parseInt(status) : id;
        // Only 0, 1, 4, 5 and 10 have their own drawable. Codes such as 2, 8, 9, 20 and 21 all
        // share order_status_pay_all.
        switch (sta) {
            case 0:
                id = R.drawable.order_status_no_pay;
                break;
            case 1:
                id = R.drawable.order_status_have_pay;
                break;
            case 4:
                id = R.drawable.order_status_total_refund;
                break;
            case 5:
                id = R.drawable.order_status_have_close;
                break;
            case 10:
                id = R.drawable.order_status_reservation_success;
                break;
            default:
                id = R.drawable.order_status_pay_all;
                break;
        }
        return id;
    }

    /**
     * 获取订单线上、线下交易类型的文本表述
     *
     * @param context
     * @param entity
     *            原生或者查询数据。
     * @return String
     */
    public static String getTradeType(Context context, ZhiDaEntity entity) {

        // Only ZhiDaOrderInfo and UidOrderResult are read here. A CustomerOrderValuesList, any
        // other type, null or an empty isOnline returns "".
        ZhiDaOrderList.ZhiDaOrderInfo order1 = null;
        UidOrderList.UidOrderResult order2 = null;
        if (entity != null) {
            if (entity instanceof ZhiDaOrderList.ZhiDaOrderInfo) {
                order1 = (ZhiDaOrderList.ZhiDaOrderInfo) entity;
            } else if (entity instanceof UidOrderList.UidOrderResult) {
                order2 = (UidOrderList.UidOrderResult) entity;
            }
        }

        String online = "";
        // A non-numeric isOnline throws NumberFormatException, as in getOrderStatus.
        if (order1 != null && !TextUtils.isEmpty(order1.isOnline)) {
            online = getOnlineText(context, Integer.parseInt(order1.isOnline));
        } else if (order2 != null && !TextUtils.isEmpty(order2.isOnline)) {
            online = getOnlineText(context, Integer.parseInt(order2.isOnline));
        }
        return online;
    }

    /**
     * 由线上线下编码获取对应的文本。
     *
     * @param context
     * @param status
     * @return String
     */
    private static String getOnlineText(Context context, int status) {
        String op = "";
        // Only code 2 yields the offline text. Code 1 and every other value, e.g. 0 or 3, give the
        // online text.
        switch (status) {
            case 1:
                op = context.getString(R.string.status_online);
                break;
            case 2:
                op = context.getString(R.string.status_offline);
                break;
            default:
                op = context.getString(R.string.status_online);
                break;

        }
        return op;
    }

    // 记录交易类型筛选项对应的值：全部/线上/线下
    public static void initQueryTypeStatus(Map<String, String> mapQueryTypeStatus, String[] queryType) {
        // Labels are assigned by array position: index 0 gets the empty value (no filter), 1
        // online and 2 offline. Labels past index 2 are not stored, and a duplicate label keeps
        // the value of its later index.
        for (int i = 0; i < queryType.length; i++) {
            switch (i) {
                case 0:
                    mapQueryTypeStatus.put(queryType[i], emptyTypeValue);
                    break;
                case 1:
                    mapQueryTypeStatus.put(queryType[i], typeOnlineValue);
                    break;
                case 2:
                    mapQueryTypeStatus.put(queryType[i], typeOfflineValue);
                    break;
            }

        }

    }

    // 记录支付状态
    public static void initQueryPayStatus(Map<String, String> mapQueryPayStatus, String[] queryStatus) {
        // The queryStatus labels must be ordered to match this index-to-code table. Example: the
        // label at index 4 maps to "10" and the one at index 8 to "4". Entries past index 9 are
        // not stored.
        for (int i = 0; i < queryStatus.length; i++) {
            switch (i) {
                case 0:
                    mapQueryPayStatus.put(queryStatus[i], emptyOtherValue);
                    break;
                case 1:
                    mapQueryPayStatus.put(queryStatus[i], payNoPayValue);
                    break;
                case 2:
                    mapQueryPayStatus.put(queryStatus[i], payWaitDeliveryValue);
                    break;
                case 3:
                    mapQueryPayStatus.put(queryStatus[i], payWaitPickupValue);
                    break;
                case 4:
                    mapQueryPayStatus.put(queryStatus[i], payReservationValue);
                    break;
                case 5:
                    mapQueryPayStatus.put(queryStatus[i], payHavePayValue);
                    break;
                case 6:
                    mapQueryPayStatus.put(queryStatus[i], payShippedValue);
                    break;
                case 7:
                    mapQueryPayStatus.put(queryStatus[i], payPickedUpValue);
                    break;
                case 8:
                    mapQueryPayStatus.put(queryStatus[i], payTotalRefundValue);
                    break;
                case 9:
                    mapQueryPayStatus.put(queryStatus[i], payClosedValue);
                    break;
            }
        }
    }

    // 记录筛选项内容与其位置的对应关系
    public static void initQueryPosition(Map<String, Integer> mapQueryChoosePosition, String[] queryType) {
        // Stores each label's array index so a selected label can be highlighted again. A
        // duplicate label keeps its last index.
        for (int i = 0; i < queryType.length; i++) {
            mapQueryChoosePosition.put(queryType[i], i);
        }
    }

    // 获取内容对应的位置，用来标记
    public static int getQueryPosition(Map<String, Integer> mapQueryChoosePosition, String columnName) {
        // The label must have been registered by initQueryPosition, since unboxing a missing entry
        // throws NullPointerException.
        return mapQueryChoosePosition.get(columnName);
    }

    // 记录日期筛选的值 0 -1 -6 -29,天数单位
    public static void initQueryDate(Map<String, String> mapQueryDate, String[] queryDate) {
        // Index order matters here too: index 0 stores "0", 1 stores "-1", 2 stores "-6" and 3
        // stores "-29". Extra labels are ignored.
        for (int i = 0; i < queryDate.length; i++) {
            switch (i) {
                case 0:
                    mapQueryDate.put(queryDate[i], dateTodayValue);
                    break;
                case 1:
                    mapQueryDate.put(queryDate[i], dateYesterdayValue);
                    break;
                case 2:
                    mapQueryDate.put(queryDate[i], dateLastWeekValue);
                    break;
                case 3:
                    mapQueryDate.put(queryDate[i], dateLastMonthValue);
                    break;

            }

        }
    }


    /**
     * map转int
     *
     * @param tag
     * @param typeMap
     *            Map
     * @return int
     */

    public static int hashMapToInt(String tag, Map<String, String> typeMap) {
        // A tag that is missing, or mapped to "" such as the index-0 "all" label, yields
        // NEEDLESS_PARAM (256). Otherwise the value is parsed, e.g. "21" becomes 21.
        String value = typeMap.get(tag);
        return TextUtils.isEmpty(value) ? NEEDLESS_PARAM : Integer.parseInt(value);
    }

    /**
     * Shows a pointer popup with a single text button on the anchor view. Tapping it copies text
     * to the clipboard under copyLabel, shows messageId as a toast and closes the popup.
     */
    public static void showCopyPopupWindow(final Context context, View anchor, final String text, final int messageId) {
        final PointerPopupWindow popupWindow = PointerPopupWindow.getDefaultWindow(context);
        TextView copy = PointerPopupWindow.getDefaultTextView(context);
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard is fetched at click time from the captured context, not when the
                // popup is created.
                ClipboardManager cm = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(copyLabel, text));
                ToastUtils.showToast(context, messageId);
                // Dismissed after copying, so a second tap needs a new popup from this method.
                popupWindow.dismiss();
            }
        });
        // The content must be set before showAsPointer displays the window, which is offset by
        // POPUP_WINDOW_Y_OFF on the y axis.
        popupWindow.setContentView(copy);
        // 偏移位置
        popupWindow.showAsPointer(anchor, POPUP_WINDOW_Y_OFF);
    }

    /**
     * Builds an order_info request for one order id under the current account's sid. It sets no
     * page size or date range.
     */
    public static DataParam getListDetailById(Context context, DataManager.OnLoadDataListener onLoadDataListener, String order_id) {
        DataParam.Builder builder = new DataParam.Builder()
                .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.order_info)
                .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                .setInt(ZhiDaProtocol.ZhiDaParam.sid, getSid(context))
                .setClass(ZhiDaOrderInfoDetail.class)
                .setString(ZhiDaProtocol.ZhiDaParam.order_id,order_id)
                .setOnLoadDataListener(onLoadDataListener);
        // Built before appendHashParam, because that helper takes a DataParam and not a builder.
        DataParam temp = builder.build();
        OrderManagerHelper.appendHashParam(context,temp);
        return temp;
    }

    /**
     * 通过手机号查询列表。
     *
     * @param context
     * @param onLoadDataListener
     * @param content
     * @return
     */
    @Deprecated
    public static DataParam getListByMobile(Context context, DataManager.OnLoadDataListener onLoadDataListener, String content) {
        // Starts from the deprecated order_list preset and replaces ps 15 with MAX_PS (999), so
        // one page can return up to 999 matches.
        DataParam.Builder builder = buildDefaultParam(context)
                .setString(ZhiDaProtocol.ZhiDaParam.mobile, content)
                .setOnLoadDataListener(onLoadDataListener)
                .setInt(ZhiDaProtocol.ZhiDaParam.ps, MAX_PS);
        // The hash is appended last, after every query field is set.
        DataParam temp = builder.build();
        OrderManagerHelper.appendHashParam(context,temp);
        return temp;
    }

    /**
     * 通过订单号查询列表。
     * @param context
     * @param onLoadDataListener
     * @param content
     * @return
     */
    @Deprecated
    public static DataParam getListByOrderNo(Context context, DataManager.OnLoadDataListener onLoadDataListener, String content) {
        // Same shape as getListByMobile, filtering on order_no instead of mobile.
        DataParam.Builder builder = buildDefaultParam(context)
                .setString(ZhiDaProtocol.ZhiDaParam.order_no, content)
                .setOnLoadDataListener(onLoadDataListener)
                .setInt(ZhiDaProtocol.ZhiDaParam.ps, MAX_PS);
        DataParam temp = builder.build();
        OrderManagerHelper.appendHashParam(context,temp);
        return temp;
    }

    /**
     * 通过手机号查询列表。
     *
     * @param context
     * @param onLoadDataListener
     * @param content            查询词汇。
     * @param useDefault         为true时查询三个月之前的订单，否则查询近三个月的订单。
     * @return DataParam
     */
    public static DataParam getListByMobile2(Context context, DataManager.OnLoadDataListener onLoadDataListener, String content, boolean useDefault) {
        // ps is raised to MAX_PS so all matches come back in one page, and the listener is
        // attached before the date fields are added.
        DataParam.Builder builder = buildDefaultParam2(context)
                .setString(ZhiDaProtocol.ZhiDaParam.mobile, content)
                .setInt(ZhiDaProtocol.ZhiDaParam.ps, MAX_PS)
                .setOnLoadDataListener(onLoadDataListener);
        // Must run before appendDateQuery, which reads the static range fields this call writes.
        // Swapping the two steps would send the previous call's range.
        setDateRange(useDefault);
        // With useDefault true, time_range 1 from buildDefaultParam2 is overwritten with 2. With
        // false, it stays 1.
        builder = applyTimeRange(useDefault, builder);
        // The builder is reassigned at each step, and each step returns a builder that the next
        // step continues from.
        builder = appendDateQuery(builder, rangeStartDate, rangeEndDate);
        DataParam temp = builder.build();
        OrderManagerHelper.appendHashParam(context,temp);
        return temp;

    }

    /**
     * 通过订单号查询列表。
     *
     * @param context
     * @param onLoadDataListener
     * @param content            查询词汇。
     * @param useDefault         为true时查询三个月之前的订单，否则查询近三个月的订单。
     * @return DataParam
     */
    public static DataParam getListByOrderNo2(Context context, DataManager.OnLoadDataListener onLoadDataListener, String content, boolean useDefault) {
        // Identical flow to getListByMobile2, filtering on order_no instead of mobile.
        DataParam.Builder builder = buildDefaultParam2(context)
                .setString(ZhiDaProtocol.ZhiDaParam.order_no, content)
                .setInt(ZhiDaProtocol.ZhiDaParam.ps, MAX_PS)
                .setOnLoadDataListener(onLoadDataListener);
        // Same required order: setDateRange writes the fields, then appendDateQuery reads them.
        setDateRange(useDefault);
        builder = applyTimeRange(useDefault, builder);
        builder = appendDateQuery(builder, rangeStartDate, rangeEndDate);
        DataParam temp = builder.build();
        OrderManagerHelper.appendHashParam(context,temp);
        return temp;
    }

    /**
     * Changes the builder only when useDefault is true, setting TIME_RANGE_THREE_MONTH_AGO (2).
     * Otherwise the builder is returned unchanged.
     */
    private static DataParam.Builder applyTimeRange(boolean useDefault, DataParam.Builder builder) {
        if (useDefault) {
            builder = builder.setInt(ZhiDaProtocol.ZhiDaParam.time_range, TIME_RANGE_THREE_MONTH_AGO);
        }
        return builder;
    }

    private static void setDateRange(boolean useDefault) {
        // true selects the older window, from fixedStartDate up to CommonUtils.getThreeMonthEnd().
        if (useDefault) {
            rangeStartDate = fixedStartDate;
            rangeEndDate = CommonUtils.getThreeMonthEnd();
        } else {
            // false selects the recent window, from CommonUtils.getThreeMonthStart() up to today's
            // date string from CommonUtils.
            rangeStartDate = CommonUtils.getThreeMonthStart();
            rangeEndDate = CommonUtils.getAndroidTodayString();
        }
    }

}
