/*
 * Builds request parameters for customer order and distribution queries, reads and writes customer
 * records in the local xUtils database, and publishes framework actions that tell listeners about
 * star, chat-check, toolbar and filter changes. Order requests start from a base builder
 * (buildDefaultOrderParam or buildNewOrderParam) and are then extended with the append*Query
 * methods. appendListener is the step that calls build() and returns the finished DataParam. The
 * database methods pick a customer row by appId together with imId, or by uid when the imId is not
 * usable. They report failure as null or false instead of throwing.
 */
package com.baidu.clouda.mobile.bundle.customer;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.clouda.mobile.bundle.customer.entity.CustomerFilterEntity;
import com.baidu.clouda.mobile.bundle.customer.order.CustomerOrderList;
import com.baidu.clouda.mobile.bundle.customer.order.UidOrderList;
import com.baidu.clouda.mobile.bundle.customer.response.DistributeResponse;
import com.baidu.clouda.mobile.entity.SimpleCustomerEntity;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.template.TplEventHub.CrmParamType;
import com.baidu.clouda.mobile.template.TplEventHub.OnGlobalAction;
import com.baidu.clouda.mobile.template.TplEventHub.OnToolbarAction;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.sumeru.sso.BaiduAppSSOJni;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.HashMap;
import java.util.List;

/**
 * 客户方法集。
 */
public class CustomerHelper {
    /**
     * 全部订单状态
     */
    public static final int STATUS_ORDER_ALL = -1;

    /**
     * 已支付订单状态
     */
    public static final int STATUS_ORDER_HAVE_PAY = 1;

    /**
     * 开始。
     */
    public static final int BEGIN = 0;

    /**
     * 每次请求订单的个数。
     */
    public static final int OFFSET = 15;

    /**
     * 固定值
     */
    public static final String ORDER_ENV_ID_STRING = "plcrm";

    /**
     * 密钥
     */
    public static final String ORDER_ENV_SECRET_KEY = "YOUR_ORDER_SECRET_KEY";

    /**
     * 排序字段
     */
    public static final String ORDER_BY = "recv_time";

    /**
     * 排序方式
     */
    public static final String ORDER_DESC = "desc";

    /**
     * “新接单”模块，订单请求返回格式
     */
    public static final String FILED_VALUE = "uid,status,order_no,recv_time,detail,name,is_online,total_amount,customer_name,customer_mobile";

    /**
     * 默认 page id
     */
    public static final int DEFAULT_PAGE_ID = 0;

    private static String getFixedAppId() {
        return "3143339";
    }

    /**
     * Builds a request of type customer_filter_distribute whose single (non-array) response is
     * parsed into DistributeResponse, scoped to the given appId; the context argument is not read.
     */
    public static DataParam.Builder buildDistributeParam(Context context, String appId) {
        return new DataParam.Builder().setInt(DataParam.DataParamType.dpt_type,
                ZhiDaProtocol.ZhiDaType.customer_filter_distribute).setBoolean(
                DataParam.DataParamType.dpt_is_array, false).setClass(DistributeResponse.class)
                .setString(ZhiDaProtocol.ZhiDaParam.app_id, appId);
    }

    /**
     * Builds a paged order search whose response is parsed into UidOrderList. It uses page_size
     * rather than offset, 15 rows per page, and asks only for the FILED_VALUE columns. The app id
     * comes from ContactHelper, and the page start is added afterwards with appendPageIdQuery.
     */
    public static DataParam.Builder buildNewOrderParam(Context context, String uid) {
        return new DataParam.Builder()
                .setInt(DataParam.DataParamType.dpt_type,
                        ZhiDaProtocol.ZhiDaType.customer_order_search)
                .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                .setClass(UidOrderList.class)
                .setString(ZhiDaProtocol.ZhiDaParam.app_id, ContactHelper.getZhiDaAppid(context))
                .setString(ZhiDaProtocol.ZhiDaParam.uid, uid)
                .setInt(ZhiDaProtocol.ZhiDaParam.page_size, OFFSET)
                .setString(ZhiDaProtocol.ZhiDaParam.ret_fields, FILED_VALUE);
    }

    /**
     * Adds the page_start value and returns the same builder, so calls can keep chaining until
     * appendListener builds the request.
     */
    public static DataParam.Builder appendPageIdQuery(DataParam.Builder builder, int pageIndex) {
        return builder.setInt(ZhiDaProtocol.ZhiDaParam.page_start, pageIndex);
    }

    /**
     * 构建订单默认DataParam。
     *
     * @param context
     *            上下文
     * @param uid
     *            用户ID，如果是某一个会话的订单，则非null，否则为null
     * @return DataParam的构造器
     */
    public static DataParam.Builder buildDefaultOrderParam(Context context, String uid) {
        // Status, begin, timestamp and sign are not set here; the caller adds them with the
        // append*Query methods before appendListener builds the request.
        return new DataParam.Builder()
                .setInt(DataParam.DataParamType.dpt_type,
                        ZhiDaProtocol.ZhiDaType.customer_order_search)
                .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                .setClass(CustomerOrderList.class)
                .setString(ZhiDaProtocol.ZhiDaParam.app_id, ContactHelper.getZhiDaAppid(context))
                .setString(ZhiDaProtocol.ZhiDaParam.uid, uid)
                .setInt(ZhiDaProtocol.ZhiDaParam.offset, OFFSET)
                .setString(ZhiDaProtocol.ZhiDaParam.pl_id, ORDER_ENV_ID_STRING)
                .setString(ZhiDaProtocol.ZhiDaParam.orderby, ORDER_BY)
                .setString(ZhiDaProtocol.ZhiDaParam.order, ORDER_DESC);
    }

    /**
     * 构建DataParam的HashMap对象。
     *
     * @param context
     *            上下文
     * @param uid
     *            用户ID
     * @param status
     *            订单状态
     * @param begin
     *            开始下标
     * @param timeStamp
     *            时间戳
     * @return HashMap对象
     */
    public static HashMap<String, String> buildParamHashMap(Context context, String uid,
            int status, int begin, long timeStamp) {
        // Holds as strings the same query fields as buildDefaultOrderParam plus status, begin and
        // timestamp. For example, uid "u1", status 1 and begin 15 give uid=u1, status=1, begin=15,
        // offset=15 and the fixed pl_id, orderby and order entries.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("app_id", ContactHelper.getZhiDaAppid(context));
        // An empty or null uid leaves the key out, so the map then covers every customer rather
        // than one conversation.
        if (!TextUtils.isEmpty(uid)) {
            map.put("uid", uid);
        }
        // STATUS_ORDER_ALL (-1) means no status filter, so the key is left out instead of sending
        // "-1".
        if (status != STATUS_ORDER_ALL) {
            map.put("status", String.valueOf(status));
        }
        map.put("begin", String.valueOf(begin));
        map.put("offset", String.valueOf(OFFSET));
        map.put("timestamp", String.valueOf(timeStamp));
        map.put("pl_id", ORDER_ENV_ID_STRING);
        map.put("orderby", ORDER_BY);
        map.put("order", ORDER_DESC);

        return map;
    }

    /**
     * 添加订单状态到DataParam。
     *
     * @param builder
     *            DataParam的构造器
     * @param status
     *            订单状态
     * @return 原构造器
     */
    public static DataParam.Builder appendStatusQuery(DataParam.Builder builder, int status) {
        return builder.setInt(ZhiDaProtocol.ZhiDaParam.status, status);
    }

    /**
     * 添加开始坐标到DataParam。
     *
     * @param builder
     *            DataParam的构造器
     * @param begin
     *            开始坐标
     * @return 原构造器
     */
    public static DataParam.Builder appendPnQuery(DataParam.Builder builder, int begin) {
        return builder.setInt(ZhiDaProtocol.ZhiDaParam.begin, begin);
    }

    /**
     * 添加时间戳到DataParam。
     *
     * @param builder
     *            DataParam的构造器
     * @param time
     *            时间戳
     * @return 原构造器
     */
    public static DataParam.Builder appendTimeStampQuery(DataParam.Builder builder, long time) {
        return builder.setString(ZhiDaProtocol.ZhiDaParam.timestamp, String.valueOf(time));
    }

    /**
     * 添加签名到DataParam。
     *
     * @param builder
     *            DataParam的构造器
     * @param sign
     *            签名
     * @return 原构造器
     */
    public static DataParam.Builder appendSignQuery(DataParam.Builder builder, String sign) {
        return builder.setString(ZhiDaProtocol.ZhiDaParam.sign, sign);
    }

    /**
     * 添加OnLoadDataListener到DataParam。
     *
     * @param builder
     *            DataParam的构造器
     * @param mOnLoadDataListener
     *            OnLoadDataListener
     * @return DataParam对象
     */
    public static DataParam appendListener(DataParam.Builder builder,
            DataManager.OnLoadDataListener mOnLoadDataListener) {
        // Terminal step of the chain: it attaches the listener and calls build(), so anything set
        // on the builder after this call is not in the returned DataParam.
        return builder.setOnLoadDataListener(mOnLoadDataListener).build();
    }

    /**
     * 添加HashParam到DataParam。
     *
     * @param context
     *            上下文
     * @param param
     *            DataParam对象
     */
    public static void appendHashParam(Context context, DataParam param) {
        // Hands the built DataParam to the native SSO helper, which adds its own hash parameter to
        // it.
        BaiduAppSSOJni.appendHashParam(context, param);
    }

    /**
     * Null-safe accessor: it returns null for a null entity, so callers can pass the result
     * straight into the id-based lookups.
     */
    public static String getUid(SimpleCustomerEntity entity) {
        return entity != null ? entity.uid : null;
    }

    public static String getImId(SimpleCustomerEntity entity) {
        return entity != null ? entity.imId : null;
    }

    public static boolean isImIdValid(String imId) {
        // An imId is usable only if it is non-empty and parses to a positive long. For example,
        // "12345" passes, while "0" and "-3" fail and cause the callers to fall back to uid.
        return !TextUtils.isEmpty(imId) && CommonUtils.parseLong(imId, 0L) > 0;
    }

    public static String getAppId(SimpleCustomerEntity entity) {
        return entity != null ? entity.appId : null;
    }

    /**
     * 判断该客户当天是否尚未检测过聊天
     */
    public static boolean needChatCheck(SimpleCustomerEntity customer) {
        // A null customer never needs a check. Otherwise the check is needed when no chat date is
        // stored or the stored date differs from today's date string, so a customer is checked at
        // most once per day.
        boolean bol = (customer != null
                && (TextUtils.isEmpty(customer.chatDate) || !TextUtils.equals(
                        customer.chatDate, CommonUtils.getAndroidTodayString())));

        return bol;
    }

    public static List<SimpleCustomerEntity> getCustomerListByIds(Context context, String appId,
            List<String> imIds, List<String> uids) {
        List<SimpleCustomerEntity> customerList = null;

        // The do/while(false) block runs once; break serves as an early exit to the single return.
        do {
            // An empty imIds list, an empty appId or a missing context returns null without
            // touching the database.
            if (context == null || TextUtils.isEmpty(appId) || imIds == null || imIds.size() <= 0) {
                break;
            }

            try {
                DbUtils db = InstanceUtils.getDbUtilsInstance(context);
                WhereBuilder whereBuilder = WhereBuilder.b();
                // uids is read at the same index as imIds, so the two lists must be parallel. If
                // uids is shorter, get throws, the exception is caught below and the method
                // returns null.
                for (int i = 0; i < imIds.size(); i++) {
                    // For each index, the OR clause uses imId when it is valid and otherwise falls
                    // back to uid. For example, imIds ["7","x"] with uids ["u1","u2"] gives imId =
                    // 7 OR uid = u2.
                    if (isImIdValid(imIds.get(i))) {
                        if (i == 0) {
                            whereBuilder.expr("imId", "=", imIds.get(i));
                        } else {
                            whereBuilder.or("imId", "=", imIds.get(i));
                        }
                    } else if (uids != null) {
                        if (i == 0) {
                            whereBuilder.expr("uid", "=", uids.get(i));
                        } else {
                            whereBuilder.or("uid", "=", uids.get(i));
                        }
                    }
                }
                WhereBuilder finalWhere = WhereBuilder.b();
                // The OR chain is wrapped in parentheses before appId is ANDed on. Without them,
                // AND would bind only to the last OR term, and rows from other apps could match.
                finalWhere.expr("(" + whereBuilder.toString() + ")");
                finalWhere.and("appId", "=", appId);

                LogUtils.d1("where=" + finalWhere.toString());

                customerList = db.findAll(Selector.from(SimpleCustomerEntity.class).where(
                        finalWhere));
            } catch (Exception e) {
                // Any database or index failure is logged and the result stays null, so callers
                // cannot tell a failure apart from invalid input.
                LogUtils.d1("e=" + e);
            }
        } while (false);

        return customerList;
    }

    public static SimpleCustomerEntity getCustomerEntityById(Context context, String appId,
            String imId, String uid) {
        SimpleCustomerEntity customerEntity = null;

        do {
            if (context == null || TextUtils.isEmpty(appId)) {
                break;
            }

            try {
                DbUtils db = InstanceUtils.getDbUtilsInstance(context);
                // Looks up the row by appId and imId when the imId is valid, and otherwise by
                // appId and uid. It returns the first match, or null when no row matches or the
                // query fails.
                WhereBuilder whereBuilder = WhereBuilder.b("appId", "=", appId);
                if (isImIdValid(imId)) {
                    whereBuilder.and("imId", "=", imId);
                } else {
                    whereBuilder.and("uid", "=", uid);
                }

                LogUtils.d1("where=" + whereBuilder.toString());

                customerEntity = db.findFirst(Selector.from(SimpleCustomerEntity.class).where(
                        whereBuilder));
            } catch (Exception e) {
                LogUtils.d1("e=" + e);
            }
        } while (false);

        return customerEntity;
    }

    public static boolean getStarFlagById(Context context, String appId, String imId, String uid) {
        boolean starFlag = false;

        // A missing row, bad input or a query failure all give false, the same as an unstarred
        // customer.
        SimpleCustomerEntity entity = getCustomerEntityById(context, appId, imId, uid);
        if (entity != null) {
            starFlag = entity.getStarFlag();
        }

        return starFlag;
    }

    public static boolean saveStarById(Context context, String appId, String imId, String uid,
            boolean starFlag) {
        boolean saved = false;

        do {
            if (context == null || TextUtils.isEmpty(appId)) {
                break;
            }

            try {
                DbUtils db = InstanceUtils.getDbUtilsInstance(context);
                WhereBuilder whereBuilder = WhereBuilder.b("appId", "=", appId);
                if (isImIdValid(imId)) {
                    whereBuilder.and("imId", "=", imId);
                } else {
                    whereBuilder.and("uid", "=", uid);
                }
                LogUtils.d1("where=" + whereBuilder.toString());

                // Works as an upsert: it loads the matching row, or creates a new entity carrying
                // only appId when none exists, sets the star flag and then saves. It returns true
                // only when saveOrUpdate completes without an exception.
                SimpleCustomerEntity entity = db.findFirst(Selector.from(
                        SimpleCustomerEntity.class).where(whereBuilder));
                if (entity == null) {
                    entity = new SimpleCustomerEntity();
                    entity.appId = appId;
                }
                entity.setStarFlag(starFlag);
                // The identifiers are overwritten only with usable values, so an invalid imId or
                // an empty uid never clears an identifier already stored on the row.
                if (isImIdValid(imId)) {
                    entity.imId = imId;
                }
                if (!TextUtils.isEmpty(uid)) {
                    entity.uid = uid;
                }

                db.saveOrUpdate(entity);

                saved = true;
            } catch (Exception e) {
                LogUtils.d1("e=" + e);
            }
        } while (false);

        return saved;
    }

    public static boolean saveChatCheckById(Context context, String appId, String imId, String uid,
            boolean flag, String chatDate) {
        boolean saved = false;

        do {
            if (context == null || TextUtils.isEmpty(appId)) {
                break;
            }

            try {
                DbUtils db = InstanceUtils.getDbUtilsInstance(context);
                WhereBuilder whereBuilder = WhereBuilder.b("appId", "=", appId);
                if (isImIdValid(imId)) {
                    whereBuilder.and("imId", "=", imId);
                } else {
                    whereBuilder.and("uid", "=", uid);
                }
                LogUtils.d1("where=" + whereBuilder.toString());

                // Same upsert as saveStarById, except that it records the chat flag together with
                // the date it applies to; needChatCheck compares that date with today.
                SimpleCustomerEntity entity = db.findFirst(Selector.from(
                        SimpleCustomerEntity.class).where(whereBuilder));
                if (entity == null) {
                    entity = new SimpleCustomerEntity();
                    entity.appId = appId;
                }
                entity.setChatFlag(flag, chatDate);
                if (isImIdValid(imId)) {
                    entity.imId = imId;
                }
                if (!TextUtils.isEmpty(uid)) {
                    entity.uid = uid;
                }

                db.saveOrUpdate(entity);

                saved = true;
            } catch (Exception e) {
                LogUtils.d1("e=" + e);
            }
        } while (false);

        return saved;
    }

    /**
     * Saves or updates the given entity as it is. It returns false for a null context or entity,
     * or when the database call throws.
     */
    public static boolean saveCustomerEntity(Context context, SimpleCustomerEntity customerEntity) {
        boolean saved = false;

        do {
            if (context == null || customerEntity == null) {
                break;
            }

            try {
                DbUtils db = InstanceUtils.getDbUtilsInstance(context);
                db.saveOrUpdate(customerEntity);

                saved = true;
            } catch (Exception e) {
                LogUtils.d1("e=" + e);
            }
        } while (false);

        return saved;
    }

    /**
     * Nothing is published without a context and a non-empty appId. The action is built on the
     * application context and carries appId, imId, uid and the new flag, so listeners can tell
     * which customer changed.
     */
    public static void publishStarChangedAction(Context context, String appId, String imId,
            String uid, boolean starFlag) {
        do {
            if (context == null || TextUtils.isEmpty(appId)) {
                break;
            }

            // The application context is used rather than the caller's context.
            OnGlobalAction action = new OnGlobalAction(context.getApplicationContext());

            action.params = new FrwProp.Builder()
                    .setTag(CrmParamType.notifyStarChanged)
                    .setString(CrmParamType.zhidaAppId, appId)
                    .setString(CrmParamType.imId, imId)
                    .setString(CrmParamType.uid, uid)
                    .setBoolean(CrmParamType.starFlag, starFlag)
                    .build();

            action.publish();
        } while (false);
    }

    /**
     * Tells the toolbar on the given framework context to show the new star state. A null context
     * publishes nothing.
     */
    public static void publishToolbarStarChangedAction(FrwContext context, boolean starFlag) {
        do {
            if (context == null) {
                break;
            }

            OnToolbarAction action = new OnToolbarAction(context);

            action.params = new FrwProp.Builder()
                    .setTag(CrmParamType.notifyToolbarStarChanged)
                    .setBoolean(CrmParamType.starFlag, starFlag)
                    .build();

            action.publish();
        } while (false);
    }

    /**
     * Publishes a toolbar click carrying the toolbar id. A null context publishes nothing.
     */
    public static void publishToolbarClickAction(FrwContext context, int toolbarId) {
        do {
            if (context == null) {
                break;
            }

            OnToolbarAction action = new OnToolbarAction(context);

            action.params = new FrwProp.Builder().setTag(CrmParamType.notifyToolbarClick)
                    .setInt(CrmParamType.toolbarId, toolbarId)
                    .build();

            action.publish();
        } while (false);
    }

    /**
     * Broadcasts the chat-check flag and its date for one customer, with the same context and
     * appId guard as publishStarChangedAction.
     */
    public static void publishChatCheckChangedAction(Context context, String appId, String imId,
            String uid, boolean chatFlag, String chatDate) {
        do {
            if (context == null || TextUtils.isEmpty(appId)) {
                break;
            }

            OnGlobalAction action = new OnGlobalAction(context.getApplicationContext());

            action.params = new FrwProp.Builder()
                    .setTag(CrmParamType.notifyChatCheckChanged)
                    .setString(CrmParamType.zhidaAppId, appId)
                    .setString(CrmParamType.imId, imId)
                    .setString(CrmParamType.uid, uid)
                    .setBoolean(CrmParamType.chatFlag, chatFlag)
                    .setString(CrmParamType.chatDate, chatDate)
                    .build();

            action.publish();
        } while (false);
    }

    /**
     * Publishes the enabled state for the toolbar on the given framework context. A null context
     * publishes nothing.
     */
    public static void publishSimpleToolbarAction(FrwContext context, boolean enabled) {
        do {
            if (context == null) {
                break;
            }

            OnToolbarAction action = new OnToolbarAction(context);

            action.params = new FrwProp.Builder().setTag(CrmParamType.notifyToolbarAction)
                    .setBoolean(CrmParamType.enabled, enabled)
                    .build();

            action.publish();
        } while (false);
    }

    public static void publishFilterChangedAction(Context context, CustomerFilterEntity filterData) {
        do {
            if (context == null) {
                break;
            }

            try {
                // The filter is sent as a JSON string rather than as an object. If serialization
                // or publishing throws, the exception is dumped to the log and nothing is
                // published.
                String filterString = JsonUtils.toJson(filterData);

                OnGlobalAction action = new OnGlobalAction(context.getApplicationContext());

                action.params = new FrwProp.Builder()
                        .setTag(CrmParamType.notifyFilterChanged)
                        .setString(CrmParamType.filterData, filterString)
                        .build();

                action.publish();
            } catch (Exception e) {
                LogUtils.dumpException(e);
            }
        } while (false);
    }

    /**
     * Publishes a bare action whose only content is its tag, signalling that the filter was
     * opened.
     */
    public static void publishFilterOpenedAction(Context context) {
        do {
            if (context == null) {
                break;
            }

            try {
                OnGlobalAction action = new OnGlobalAction(context.getApplicationContext());

                action.params = new FrwProp.Builder().setTag(CrmParamType.notifyFilterOpened)
                        .build();

                action.publish();
            } catch (Exception e) {
                LogUtils.dumpException(e);
            }
        } while (false);
    }
}
