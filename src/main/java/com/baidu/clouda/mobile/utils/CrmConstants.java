/*
 * Shared constants: string keys for passing values, for stored settings and for named columns,
 * plus request and result codes, time intervals, display defaults and swipe-back tuning values.
 * All fields are final compile-time values except isSystemTimeChanged, a mutable static flag that
 * any class can read or change. CommonUtils returns NUM_ZERO_MONEY and NUM_PROPORTION as its money
 * and percentage fallbacks.
 */
package com.baidu.clouda.mobile.utils;

import com.baidu.clouda.mobile.crm.R;

/**
 * constants.
 * 
 */

public class CrmConstants {

    /**
     * Stored as a plain long; the unit is fixed by the code that reads it.
     */
    public static final long MIN_DIALOG_WAITING_TIME = 2000;

    // app version
    public static final String UPDATE_VERSION = "crm_update_version";

    // apk url
    public static final String UPDATE_PATH = "crm_update_path";

    // Update tag
    public static final String UPDATE_TAG = "crm_update_tag";

    // update flag
    public static final String SERVER_UPDATE_FLAG = "1";

    /**
     * Compared as a string, so a result code of "00" or 0 would not equal this value.
     */
    public static final String SERVER_RESULT_CODE_SUCCESS = "0";

    // app退出
    public static final int EXITSTAFE = 0;

    /**
     * The value equals the constant name; ISSHORTPASSWD and the lock keys below follow the same
     * convention, so renaming a constant must keep its string to stay compatible with stored
     * values.
     */
    public static final String ISGESTURE = "ISGESTURE";

    public static final String ISSHORTPASSWD = "ISSHORTPASSWD";

    /**
     * The "extra_" keys below are matched by exact text, so any value stored or sent under a key
     * is found only with the same string.
     */
    public static final String EXTRA_DATA = "extra_data";

    public static final String EXTRA_MESSAGE = "extra_message";

    public static final String EXTRA_DIALOG_CANCELLABLE = "extra_dialog_cancellable";

    public static final String EXTRA_DO_NOTHING_IF_EXIST = "extra_do_nothing_if_exist";

    public static final String EXTRA_ERROR_STATUS = "extra_error_status";

    public static final String EXTRA_ERROR = "extra_error";

    public static final String EXTRA_SYSTEM_STATUS = "extra_system_status";

    public static final String EXTRA_JSON_DATA = "extra_json_data";

    public static final String EXTRA_FRIST_LOGIN = "extra_frist_login";

    public static final String EXTRA_FROM_LOGIN = "extra_from_login";

    public static final String EXTRA_FINISH_ALL = "extra_finish_all";

    /**
     * Holds an Android string resource id, not text; it has to be resolved through a Context's
     * resources before display.
     */
    public static final int ACCESS_HELP = R.string.card_report_visit;

    public static final int ORDER_HELP = R.string.card_report_order;

    public static final int COUPON_HELP = R.string.card_report_coupon;

    public static final String EXTRA_VERSION = "extra_version";

    public static final String EXTRA_CONFIG_VERSION = "extra_config_version";

    public static final String EXTRA_ORDER_PAY_STATUS = "extra_order_pay_status";

    public static final String EXTRA_THIRDID = "extra_thirdid";

    public static final String EXTRA_URL = "extra_url";

    public static final String EXTRA_TPLID = "extra_tplid";

    public static final String EXTRA_RULEID = "extra_ruleid";

    public static final String EXTRA_RULE_EIDT = "extra_rule_eidt";

    public static final String EXTRA_GROUPID = "extra_groupid";

    public static final String EXTRA_ORDER_DETAIL_ID = "extra_order_detail_id";

    public static final String EXTRA_ORDER_DETAIL_JSON_DATA = "extra_order_detail_json_data";

    public static final String EXTRA_REMARK_STRING = "extra_remark_string";

    public static final String EXTRA_REMARK_ID = "extra_remark_id";

    public static final String EXTRA_ACTIONS = "extra_actions";

    public static final String EXTRA_PRODUCT_TYPE = "extra_product_type";

    public static final String EXTRA_CATEGORY_PRODUCT_TYPE = "extra_category_product_type";

    public static final String EXTRA_APPID = "extra_appid";

    public static final String EXTRA_TYPE = "extra_type";

    public static final String EXTRA_DATE = "extra_date";

    public static final String EXTRA_START_DATE = "extra_start_date";

    public static final String EXTRA_END_DATE = "extra_end_date";

    /**
     * Page indices 0 to 2 are distinct and contiguous, so they can serve directly as positions in
     * an ordered list of three pages.
     */
    public static final int PAGE_INDEX_WORKBENCH = 0;

    public static final int PAGE_INDEX_IM = 1;

    public static final int PAGE_INDEX_MINE = 2;

    public static final int POS_ORDER_TOTAL = 0;

    /**
     * The int product 7,200,000 fits in int before widening to long; it is two hours in
     * milliseconds.
     */
    public static final long LOCKTIME_INTERVAL = 1000 * 60 * 60 * 2;

    /**
     * 3,600,000, one hour in milliseconds.
     */
    public static final long AUTO_REFRESH_INTERVAL = 1000 * 60 * 60;

    public static final String SHORTPWD_UNLOCK_FAIL_COUNTS = "shortpwd_fail_counts";

    public static final String GESTURE_UNLOCK_FAIL_COUNTS = "gesture_fail_counts";

    public static final String PRE_LOCKED_TIME = "PRE_LOCKED_TIME";

    public static final String LOCK_ENABLED = "LOCK_ENABLED";

    public static final String QUICK_PASSWORD_MODE = "QUICK_PASSWORD_MODE";

    public static final String LART_UA = "VendorRuntimeCrm/";

    /**
     * The only non-final field; as a plain static without volatile it is shared process-wide with
     * no visibility guarantee across threads.
     */
    public static boolean isSystemTimeChanged = false;

    public static final String BAIDU_COOKIE_URL = ".vendor.example";

    /**
     * Column name strings are case-sensitive identifiers and must match the names used where the
     * columns are created.
     */
    public static final String COLUMN_UID = "uid";

    public static final String COLUMN_PLUGINNAME = "pluginName";

    public static final String COLUMN_PLUGINVERSION = "pluginVersion";

    public static final String COLUMN_STARFLAG = "starFlag";

    public static final String COLUMN_PLUGININWORKBENCH = "pluginInWorkbench";

    public static final String COLUMN_APPID = "appId";

    public static final String COLUMN_IMID = "imId";

    public static final String COLUMN_USERID = "userId";

    public static final String COLUMN_FIELDTYPE = "fieldType";

    public static final String COLUMN_CONFIGKEY = "configKey";

    /**
     * NUM_ZERO, NUM_PROPORTION and NUM_ZERO_MONEY are display defaults; the last two are the
     * fallbacks returned by the CommonUtils formatters on empty or failing input.
     */
    public static final String NUM_ZERO = "0";

    public static final String NUM_PROPORTION = "0.00%";

    public static final String NUM_ZERO_MONEY = "0.00";

    /**
     * Template id used as the default value; "-1" is a string, not a number.
     */
    public static final String mDefaultTplId = "-1";

    public static final String EXTRA_GROUP_POSITION = "extra_group_position";

    public static final String EXTRA_CHILD_POSITION = "extra_child_position";

    public static final String EXTRA_NOTIFY_SETTING = "extra_notify_setting";

    public static final String EXTRA_FOCUS_EXPANDABLE_STATUS = "extra_focus_expandable_status";

    public static final String COUPON_LIST_TAG = "coupon_list_tag";

    public static final String EXTRA_PATH = "extra_path";

    public static final String EXTRA_CATEGORY_ID = "extra_category_id";

    public static final String EXTRA_CATEGORY_NAME = "extra_category_name";

    // 普通商品申请列表tag标志商品分组
    public static final int COMMODITY_GROUP_REQUEST_CODE = 10087;

    // 普通商品申请列表tag标志商品细分类
    public static final int COMMODITY_CATEFORY_REQUEST_CODE = 10086;

    public static final String EXTRA_ORDER_DATE = "extra_order_date";

    // 新增商品标签时的个数限制
    public static final int COMMODITY_TAG_INPUT_LIMIT_COUNT = 5;

    public static final String EXTRA_LIST = "extra_list";

    public static final String COLUMN_QUICKMSG_ISSHOWN = "isShown";

    // coupon店铺提交成功跳转
    public static final int COUPON_SHOP_COMMIT_SUCCESS_CODE = 1002;

    // coupon点铺页面，点击下一步跳转到详情页面
    public static final int COUPON_SHOP_STEP_NEXT = 1001;

    public static final int COUPON_SHOP_CONFIG_REQUEST_CODE = 1000;

    // 商品上下架状态list
    public static final int COMMODITY_LIST_STATUS = 1;

    // 商品上下架状态delist
    public static final int COMMODITY_DELIST_STATUS = 0;

    // im页面选择券码
    public static final int REQUEST_CODE_IM_COUPON_SELECT = 1003;

    public static final int RESULT_CODE_IM_COUPON_SELECT = 1004;

    /**
     * Stored as a plain int with no unit; the reading code decides it.
     */
    public static final int DELAY_REFRESH_INTERVAL = 300;

    // 侧滑返回属性：敏感度
    public static final float SLIDR_SENSITITY = 0.5f;

    // 侧滑返回属性：触摸区域大小
    public static final int SLIDR_TOUCH_SIZE = 32;

    // 侧滑返回属性：滑动距离阈值
    public static final float SLIDR_DISTANCE_THRESHOLD = 0.4f;

    // 侧滑返回属性：起始遮罩透明度
    public static final float SLIDR_START_DIM_ALPHA = 0.6f;

}
