/*
 * Static helpers for the workbench screens, built around the current user's selected entity and
 * its list. They build DataParam request descriptors for the list, release-status, update-check
 * and config queries, and convert ZhiDaAtSiteList responses into SimpleZhiDaEntity objects or
 * lists. Per-user state is stored as JSON in AccountEntity rows, looked up by login user id and
 * field-type ordinal. Other helpers map numeric status codes to text and drawables, publish
 * TplEventHub global actions, and keep notification settings in TinyDB. Two static dialog fields
 * let showWaitingDialog, updateWaitingMessage and hideWaitingDialog share one waiting dialog, and
 * make the BDUSS-invalid dialog a single shared instance.
 */
package com.baidu.clouda.mobile.bundle.workbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.imbclient.mgr.MsgNotifyManager;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.android.imsdk.account.ILoginListener;
import com.baidu.clouda.mobile.bundle.workbench.focusdata.RestoreMsgEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.AccountEntity;
import com.baidu.clouda.mobile.entity.NotifySettingEntity;
import com.baidu.clouda.mobile.entity.ReleaseStatusEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaList;
import com.baidu.clouda.mobile.entity.SysConfEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaSysConf;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaUpdateEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaAtSiteList;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaHummerGetInfo;
import com.baidu.clouda.mobile.mdui.widget.WarringDialog;
import com.baidu.clouda.mobile.mdui.widget.progress.RotateProgress;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.StatUtils;
import com.baidu.clouda.mobile.utils.TinyDB;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.baidu.sumeru.sso.BaiduAppSSOJni;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZhiDaHelper {

    /**
     * Page size used by the shorter buildZhiDalistDataParam overloads, together with
     * DEFAULT_PAGE_NUMBER.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;

    public static final int DEFAULT_PAGE_NUMBER = 1;

    /**
     * Upper page size offered to callers; buildZhiDalistDataParam passes pageSize through as given
     * and does not clamp it to this value.
     */
    public static final int MAX_PAGE_SIZE = 500;

    /**
     * Value sent as the summary parameter on every at-site list request built here.
     */
    private static final String CUSTOM_FIELD_SUMMARY = "custom_field";

    /** 账号消息接收的消息提醒类型*/
    private static final int NOTIFY_TAGS[] = new int[] { 0, 1, 2 };

    /**
     * The one waiting dialog currently on screen. showWaitingDialog returns it instead of building
     * a second one while it is showing, and both its dismiss listener and hideWaitingDialog set it
     * back to null.
     */
    private static WarringDialog waitingDialog = null;

    /**
     * Spinner inside the waiting dialog; it is started after show and stopped by the dismiss
     * listener.
     */
    private static RotateProgress waitingProgress = null;

    /**
     * Message view of the waiting dialog, which updateWaitingMessage rewrites in place while the
     * dialog is showing.
     */
    private static TextView waitingMessageView = null;

    /**
     * Shared BDUSS-invalid dialog; its dismiss listener nulls it so the next
     * showBdussInvalidDialog call builds a fresh one.
     */
    private static WarringDialog bdussInvalidDialog = null;

    /**
     * Returns null when the response or its array is null, otherwise a new list holding only the
     * entries that ZhiDaAtSiteList.isOnlineStatus accepts, in array order. For example, three
     * entries with only the second online give a one-element list; no online entries give an empty
     * list, not null.
     */
    public static ArrayList<SimpleZhiDaEntity> getOnlineZhiDaList(ZhiDaAtSiteList response) {
        ArrayList<SimpleZhiDaEntity> simpleZhiDaEntities = null;
        if (response != null && response.list != null) {
            simpleZhiDaEntities = new ArrayList<SimpleZhiDaEntity>();
            // Arrays.asList wraps the response array as a fixed-size view; the loop only reads
            // from it.
            List<ZhiDaAtSiteList.ZhiDaAtSiteListInfo> infoList = Arrays.asList(response.list);
            SimpleZhiDaEntity simpleZhiDaEntity = null;
            for (int index = 0; index < infoList.size(); index += 1) {
                ZhiDaAtSiteList.ZhiDaAtSiteListInfo info = infoList.get(index);
                if (ZhiDaAtSiteList.isOnlineStatus(info)) {
                    simpleZhiDaEntity = SimpleZhiDaEntity.from(info);
                    simpleZhiDaEntities.add(simpleZhiDaEntity);
                }
            }
        }
        return simpleZhiDaEntities;
    }

    /**
     * Convenience overload for the first page at the default size, filtered by keyword.
     */
    public static DataParam buildZhiDalistDataParam(Context context, DataManager.OnLoadDataListener onLoadDataListener, String keyword) {
        return buildZhiDalistDataParam(context, onLoadDataListener, DEFAULT_PAGE_NUMBER, DEFAULT_PAGE_SIZE, keyword);
    }

    /**
     * Convenience overload for the first page at the default size, with no keyword filter.
     */
    public static DataParam buildZhiDalistDataParam(Context context, DataManager.OnLoadDataListener onLoadDataListener) {
        return buildZhiDalistDataParam(context, onLoadDataListener, DEFAULT_PAGE_NUMBER, DEFAULT_PAGE_SIZE, null);
    }

    /**
     * Sets the request type, page number, page size, summary field and result class on one
     * builder. The keyword is added only when it is non-empty, so null and an empty string both
     * give an unfiltered list. The hash parameter for the context is appended to the finished
     * DataParam.
     */
    public static DataParam buildZhiDalistDataParam(Context context, DataManager.OnLoadDataListener onLoadDataListener, int pageNum, int pageSize, String keyword) {
        DataParam.Builder builder = new DataParam.Builder().setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.at_site_list).setBoolean(DataParam.DataParamType.dpt_is_array, false).setInt(ZhiDaProtocol.ZhiDaParam.pn, pageNum).setInt(ZhiDaProtocol.ZhiDaParam.ps, pageSize).setString(ZhiDaProtocol.ZhiDaParam.summary, CUSTOM_FIELD_SUMMARY).setClass(ZhiDaAtSiteList.class).setOnLoadDataListener(onLoadDataListener);
        if (!TextUtils.isEmpty(keyword)) {
            builder.setString(ZhiDaProtocol.ZhiDaParam.wd, keyword);
        }
        DataParam dataParam = builder.build();
        BaiduAppSSOJni.appendHashParam(context, dataParam);
        return dataParam;
    }

    public static DataParam buildReleaseStatus(Context context, String user, DataManager.OnLoadDataListener onLoadDataListener) {
        // Release-status request for the given user, parsed as ReleaseStatusEntity, with the same
        // hash parameter appended as the list request.
        DataParam dataParam = new DataParam.Builder().setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.release_status).setBoolean(DataParam.DataParamType.dpt_is_array, false).setString(ZhiDaProtocol.ZhiDaParam.user, user).setClass(ReleaseStatusEntity.class).setOnLoadDataListener(onLoadDataListener).build();
        BaiduAppSSOJni.appendHashParam(context, dataParam);
        return dataParam;
    }

    /**
     * 把ZhiDaAtSiteList对象转换成SimpleZhiDaEntity列表对象
     */
    public static List<SimpleZhiDaEntity> transferToZhiDaEntityList(ZhiDaAtSiteList zhiDaList) {
        // Unlike getOnlineZhiDaList, this keeps every entry whatever its status, and returns null
        // rather than an empty list when the array is empty.
        List<SimpleZhiDaEntity> zhiDaEntityList = null;
        if (zhiDaList != null && zhiDaList.list != null && zhiDaList.list.length > 0) {
            zhiDaEntityList = new ArrayList<SimpleZhiDaEntity>();
            int size = zhiDaList.list.length;
            for (int index = 0; index < size; index += 1) {
                zhiDaEntityList.add(SimpleZhiDaEntity.from(zhiDaList.list[index]));
            }
        }
        return zhiDaEntityList;
    }

    /**
     * Compares query, app_id, sid, name and status only; summary, logos and other fields are
     * ignored. If either side is null the result is false, so a switch from no stored entity
     * always counts as a change.
     */
    public static boolean isZhiDaHaoEqual(SimpleZhiDaEntity currentEntity, SimpleZhiDaEntity newEntity) {
        boolean isEqual = false;
        if (currentEntity != null && newEntity != null) {
            isEqual = TextUtils.equals(currentEntity.query, newEntity.query) && TextUtils.equals(currentEntity.app_id, newEntity.app_id) && TextUtils.equals(currentEntity.sid, newEntity.sid) && TextUtils.equals(currentEntity.name, newEntity.name) && currentEntity.status == newEntity.status;
        }
        return isEqual;
    }

    /**
     * Returns false for a null context or entity. A changed entity is serialized and stored as the
     * user's TYPE_ZHIDA_DATA row, while an equal entity counts as success without a write. On
     * success the main pager activity is launched.
     */
    public static boolean switchToZhiDaHao(Context context, SimpleZhiDaEntity oldEntity, SimpleZhiDaEntity newEntity, boolean fromLogin) {
        boolean success = false;
        if (context == null || newEntity == null) {
            return success;
        }
        // 如果新旧值没变，则视为更新成功
        if (newEntity == null || !isZhiDaHaoEqual(oldEntity, newEntity)) {
            // If serialization yields null or empty text, nothing is stored, success stays false
            // and no activity is started.
            String zhiDaData = transformEntityToJson(newEntity);
            LogUtils.d1("jsonData=" + zhiDaData);
            if (!TextUtils.isEmpty(zhiDaData)) {
                // The boolean returned by saveAccountData is not consulted; success below depends
                // only on having non-empty JSON.
                saveAccountData(context, AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA, zhiDaData);
                // From the login flow, the start time is recorded. From anywhere else, listeners
                // are told through notifyZhiDaData that the stored entity changed.
                if (fromLogin) {
                    StatUtils.insertStartTime(context);
                } else {
                    ZhiDaHelper.publishSimpleGlobalAction(context, TplEventHub.CrmParamType.notifyZhiDaData);
                }
                success = true;
            }
        } else {
            success = true;
        }

        if (success) {
            Intent intent = null;
            // Outside login, CLEAR_TOP with SINGLE_TOP brings an existing pager instance to the
            // front and drops the activities above it, instead of stacking a new copy.
            if (!fromLogin) {
                intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            ActivityUtils.startGeneralActivity(context, ActivityUtils.FrwBusType.raw_pager_normal, null, intent);
            // notifyFinish is published only from login, and only after the pager launch has been
            // requested.
            if (fromLogin) {
                ZhiDaHelper.publishSimpleGlobalAction(context, TplEventHub.CrmParamType.notifyFinish);
            }
        }
        return success;
    }

    /**
     * 创建版本更新DataParam对象
     */
    public static DataParam buildVersionCheckDataParam(Context context, DataManager.OnLoadDataListener onLoadDataListener) {
        // The update-check request carries a fixed os_type and the app's version name. Unlike the
        // other builders, it has no hash parameter appended.
        DataParam dataParam = new DataParam.Builder().setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.check_update).setBoolean(DataParam.DataParamType.dpt_is_array, false).setClass(ZhiDaUpdateEntity.class).setOnLoadDataListener(onLoadDataListener).setString(ZhiDaProtocol.ZhiDaParam.os_type, "crm_android").setString(ZhiDaProtocol.ZhiDaParam.os_version, CommonUtils.getVersionName(context)).build();
        return dataParam;
    }

    /**
     * 获取配置更新。配合{@link ZhiDaProtocol.ZhiDaParam#version}进行使用
     */
    public static DataParam buildConfigUpgradeDataParam(Context context, DataManager.OnLoadDataListener onLoadDataListener) {
        // The locally stored extra_config_version is sent as the version parameter; when no TinyDB
        // instance is available, -1 is sent instead.
        TinyDB smallTinyDB = InstanceUtils.getTinyDBInstance(context);
        int extraConfigVersion = -1;
        if (smallTinyDB != null) {
            extraConfigVersion = smallTinyDB.getInt("extra_config_version");
        }
        DataParam dataParam = new DataParam.Builder().setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.sys_conf).setBoolean(DataParam.DataParamType.dpt_is_array, false).setClass(ZhiDaSysConf.class).setInt(ZhiDaProtocol.ZhiDaParam.version, extraConfigVersion).setOnLoadDataListener(onLoadDataListener).build();
        BaiduAppSSOJni.appendHashParam(context, dataParam);
        return dataParam;
    }

    /**
     * json数据转对象
     */
    public static <T> T transformEntityFromJson(String jsonData, Class<T> entityClass) {
        // Any exception from parsing is logged and turns into a null result, so callers only need
        // a null check.
        T entity = null;
        try {
            entity = JsonUtils.fromJson(jsonData, entityClass);
        } catch (Exception e) {
            LogUtils.e1("e=" + e);
        }
        return entity;
    }

    /**
     * 对象转json数据
     */
    public static <T> String transformEntityToJson(T entity) {
        // A null entity returns null without calling JsonUtils, and a serialization exception is
        // logged and also gives null.
        String jsonData = null;
        try {
            if (entity != null) {
                jsonData = JsonUtils.toJson(entity);
            }
        } catch (Exception e) {
            LogUtils.e1("e=" + e);
        }
        return jsonData;
    }

    public static String getZhiDaTitle(Context context, SimpleZhiDaEntity simpleZhiDaEntity) {
        // Falls back to the at_zhida_default string when the entity is null or its query is empty.
        String result = context.getString(R.string.at_zhida_default);
        if (simpleZhiDaEntity != null && !TextUtils.isEmpty(simpleZhiDaEntity.query)) {
            result = simpleZhiDaEntity.query;
        }
        return result;
    }

    public static String getZhiDaSummary(Context context, SimpleZhiDaEntity simpleZhiDaEntity) {
        // Same fallback rule as the title, but applied to the summary field.
        String result = context.getString(R.string.at_zhida_default);
        if (simpleZhiDaEntity != null && !TextUtils.isEmpty(simpleZhiDaEntity.summary)) {
            result = simpleZhiDaEntity.summary;
        }
        LogUtils.d1("result is %s", result);
        return result;
    }

    public static String getZhiDaStatus(Context context, SimpleZhiDaEntity simpleZhiDaEntity) {
        // Status 1, 2 and 3 each get their own text and 4 through 7 all read as online. Status 8,
        // 9, any other value and a null entity all give the offline text already set here.
        String result = context.getString(R.string.zhida_status_offline);
        if (simpleZhiDaEntity != null) {
            switch (simpleZhiDaEntity.status) {
                case 1:
                    result = context.getString(R.string.zhida_status_no_review);
                    break;
                case 2:
                    result = context.getString(R.string.zhida_status_reviewing);
                    break;
                case 3:
                    result = context.getString(R.string.zhida_status_no_passed);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    result = context.getString(R.string.zhida_status_online);
                    break;
                case 8:
                case 9:
                    result = context.getString(R.string.zhida_status_offline);
                    break;
                default:
                    result = context.getString(R.string.zhida_status_offline);
            }
        } else {
            result = context.getString(R.string.zhida_status_offline);
        }
        return result;
    }

    /**
     * Reads the stored current entity from the database on every call, so it reflects the last
     * saved entity rather than any in-memory copy. Only statuses 4 through 7 return true, the same
     * set getZhiDaStatus labels online; no stored entity returns false.
     */
    public static boolean isZhiDaStatusOnline(Context context) {
        boolean isZhiDaOnline = false;
        SimpleZhiDaEntity simpleZhiDaEntity = getCurrentZhiDaEntity(context);
        if (simpleZhiDaEntity == null) {
            return isZhiDaOnline;
        }
        switch (simpleZhiDaEntity.status) {
            case 4:
            case 5:
            case 6:
            case 7:
                isZhiDaOnline = true;
                break;
            default:
                break;
        }
        return isZhiDaOnline;
    }

    public static int getZhiDaStatusBackground(Context context, SimpleZhiDaEntity simpleZhiDaEntity) {
        // Same status grouping as getZhiDaStatus. Any status outside 1 to 7, or a null entity,
        // keeps the offline background set here.
        int resId = R.drawable.zhida_status_offline;
        if (simpleZhiDaEntity != null) {
            switch (simpleZhiDaEntity.status) {
                case 1:
                    resId = R.drawable.zhida_status_no_review;
                    break;
                case 2:
                    resId = R.drawable.zhida_status_reviewing;
                    break;
                case 3:
                    resId = R.drawable.zhida_status_no_passed;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    resId = R.drawable.zhida_status_online;
                    break;
                default:
                    break;
            }
        }
        return resId;
    }

    public static Drawable getZhiDaStatusDrawableLeft(Context context, SimpleZhiDaEntity simpleZhiDaEntity) {
        Drawable bitmap = null;
        // Picks the icon with the same status grouping as the text and background helpers. The
        // drawable is loaded only when both the context and its resources are non-null; otherwise
        // null is returned.
        int resId = R.drawable.zhida_status_offline_icon;
        if (simpleZhiDaEntity != null) {
            switch (simpleZhiDaEntity.status) {
                case 1:
                    resId = R.drawable.zhida_status_no_review_icon;
                    break;
                case 2:
                    resId = R.drawable.zhida_status_reviewing_icon;
                    break;
                case 3:
                    resId = R.drawable.zhida_status_no_passed_icon;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    resId = R.drawable.zhida_status_online_icon;
                    break;
                case 8:
                case 9:
                default:
                    resId = R.drawable.zhida_status_offline_icon;
            }
        }
        if (context != null) {
            if (context.getResources() != null && resId > 0) {
                bitmap = context.getResources().getDrawable(resId);
            }
        }
        return bitmap;
    }

    public static String getZhiDaLogo(SimpleZhiDaEntity simpleZhiDaEntity) {
        // Prefers logo90 and falls back to logo75 only when logo90 is null or empty. The result
        // can still be null or empty when both are unset.
        String logoUrl = null;
        if (simpleZhiDaEntity != null) {
            logoUrl = simpleZhiDaEntity.logo90;
            if (TextUtils.isEmpty(logoUrl)) {
                logoUrl = simpleZhiDaEntity.logo75;
            }
        }
        return logoUrl;
    }

    public static String getZhiDaId(SimpleZhiDaEntity simpleZhiDaEntity) {
        // Null-safe accessor: a null entity gives null.
        String app_id = null;
        if (simpleZhiDaEntity != null) {
            app_id = simpleZhiDaEntity.app_id;
        }
        return app_id;
    }

    public static String findAccountData(Context context, AccountEntity.AccountFieldType fieldType) {
        String fieldData = null;
        try {
            // Rows are matched on the logged-in user's id together with the field type's ordinal
            // stored as text. Reordering AccountFieldType constants would therefore make existing
            // rows read back under a different field.
            WhereBuilder whereBuilder = WhereBuilder.b("userId", "=", LoginManager.getInstance().getUserId());
            whereBuilder.and("fieldType", "=", String.valueOf(fieldType.ordinal()));
            DbUtils dbUtils = InstanceUtils.getDbUtilsInstance(context);
            // findFirst returns the first matching row, or null when there is none, which leaves
            // fieldData null.
            AccountEntity entity = dbUtils.findFirst(Selector.from(AccountEntity.class).where(whereBuilder));
            if (entity != null) {
                fieldData = entity.fieldData;
            }
        } catch (Exception e) {
            LogUtils.d1("e=" + e);
        }
        return fieldData;
    }

    public static String getZhiDaSid(SimpleZhiDaEntity simpleZhiDaEntity) {
        // Null-safe accessor: a null entity gives null.
        String sid = null;
        if (simpleZhiDaEntity != null) {
            sid = simpleZhiDaEntity.sid;
        }
        return sid;
    }

    /**
     * Upserts one row per user and field type. An existing row found by the same userId and
     * ordinal lookup as findAccountData has its data replaced; otherwise a new row is filled in.
     * Returns true after saveOrUpdate, or false when any step throws.
     */
    public static boolean saveAccountData(Context context, AccountEntity.AccountFieldType fieldType, String fieldData) {
        AccountEntity entity = null;
        try {
            String userId = LoginManager.getInstance().getUserId();
            WhereBuilder whereBuilder = WhereBuilder.b("userId", "=", userId);
            whereBuilder.and("fieldType", "=", String.valueOf(fieldType.ordinal()));
            DbUtils dbUtils = InstanceUtils.getDbUtilsInstance(context);
            entity = dbUtils.findFirst(Selector.from(AccountEntity.class).where(whereBuilder));
            if (entity != null) {
                entity.fieldData = fieldData;
            } else {
                entity = new AccountEntity();
                entity.userId = userId;
                entity.fieldType = fieldType.ordinal();
                entity.fieldData = fieldData;
            }
            dbUtils.saveOrUpdate(entity);
            return true;
        } catch (Exception e) {
            LogUtils.d1("e=" + e);
            return false;
        }
    }

    /**
     * Returns the entity last stored by switchToZhiDaHao for the current user. It is null for a
     * null context, a missing row, or JSON that fails to parse.
     */
    public static SimpleZhiDaEntity getCurrentZhiDaEntity(Context context) {
        SimpleZhiDaEntity zhiDaEntity = null;
        if (context != null) {
            String jsonData = findAccountData(context, AccountEntity.AccountFieldType.TYPE_ZHIDA_DATA);
            zhiDaEntity = transformEntityFromJson(jsonData, SimpleZhiDaEntity.class);
        }
        return zhiDaEntity;
    }

    public static ArrayList<SimpleZhiDaEntity> getCurrentZhiDaList(Context context) {
        if (context != null) {
            try {
                String value = findAccountData(context, AccountEntity.AccountFieldType.TYPE_ZHIDA_LIST);
                // The stored list is a JSON array. If parsing throws, or yields a null array that
                // makes Arrays.asList throw, the catch below turns it into a null return.
                SimpleZhiDaEntity[] zhiDaEntities = JsonUtils.fromJson(value, SimpleZhiDaEntity[].class);
                // Copied into a new ArrayList, so the caller gets a list it can add to and remove
                // from, unlike the fixed-size view Arrays.asList returns.
                return new ArrayList<SimpleZhiDaEntity>(Arrays.asList(zhiDaEntities));
            } catch (Exception e) {
                LogUtils.d1("e=" + e);
            }
        }
        return null;
    }

    /**
     * Every publish helper follows one pattern: if the context is non-null, wrap its application
     * context in an OnGlobalAction, tag the params with a CrmParamType, add any payload, and
     * publish. A null context makes the call a no-op.
     */
    public static void publishPluginAction(Context context) {
        if (context != null) {
            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            // Tags the event as plugin data and sets pluginSelectChanged to true.
            action.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyPluginData).setBoolean(TplEventHub.CrmParamType.pluginSelectChanged, true).build();
            action.publish();
        }
    }

    public static void publishClearMsgAction(Context context, String chatUserId) {
        if (context != null) {
            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            // Carries the chat user id whose message records listeners should clear.
            action.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyClearMsgRecord).setString(TplEventHub.CrmParamType.chatUserId, chatUserId).build();
            action.publish();
        }
    }

    public static void publishNewVersionAction(Context context, boolean hasNewVersion, String newVersion, String newUrl, String newHint, boolean force, String codename) {
        if (context != null) {
            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            // Packs all version-check results into one event: the has-new flag, version, download
            // URL, hint text, force flag and codename.
            action.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyNewVersion).setBoolean(TplEventHub.CrmParamType.hasNewVersion, hasNewVersion).setString(TplEventHub.CrmParamType.newVersion, newVersion).setString(TplEventHub.CrmParamType.newUrl, newUrl).setString(TplEventHub.CrmParamType.newHint, newHint).setBoolean(TplEventHub.CrmParamType.force, force).setString(TplEventHub.CrmParamType.codename, codename).build();
            action.publish();
        }
    }

    public static void publishRedPointChangedAction(Context context) {
        if (context != null) {
            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            // Carries only the tag; listeners must refetch whatever red-point state they show.
            action.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyRedPointChanged).build();
            action.publish();
        }
    }

    public static void publishCommodityChangedAction(Context context, String status) {
        if (context != null) {
            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            // Carries the commodity status as a string payload.
            action.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyCommodityStatusChanged).setString(TplEventHub.CrmParamType.commodityStatus, status).build();
            action.publish();
        }
    }

    /**
     * 发布商品列表工具栏变化
     *
     * @param context 上下文
     * @param status 工具栏状态
     */
    public static void publishCommodityToolBarChangedAction(Context context, boolean status) {
        if (context != null) {
            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            // Carries the toolbar state as a boolean payload.
            action.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyCommodityToolbarChanged).setBoolean(TplEventHub.CrmParamType.commodityToolBarChanged, status).build();
            action.publish();
        }
    }

    /**
     * 发布商品搜索变化消息
     *
     * @param context 上下文
     * @param wd 搜索关键字
     * @param title 新标题
     */
    public static void publishCommodityTagSearchAction(Context context, String wd, String title) {
        if (context != null) {
            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            // Carries both the search keyword and the new title in one event.
            action.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyCommodityTagSearch).setString(TplEventHub.CrmParamType.commodityTagSearch, wd).setString(TplEventHub.CrmParamType.newTitle, title).build();
            action.publish();
        }
    }

    /**
     * 发布优惠券列表重新加载的请求
     *
     * @param context Context
     * @param status 优惠券状态
     */
    public static void publishCouponChangedAction(Context context, String status) {
        if (context != null) {
            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            // Carries the coupon status listeners should reload for.
            action.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyCouponStatusChanged).setString(TplEventHub.CrmParamType.couponStatus, status).build();
            action.publish();
        }
    }

    /**
     * 传递一个标记作为消息
     *
     * @param context Context
     * @param messageTag 消息标记
     */
    public static void publishSimpleGlobalAction(Context context, TplEventHub.CrmParamType messageTag) {
        if (context != null) {
            TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(context.getApplicationContext());
            // Carries nothing but the tag, which is how switchToZhiDaHao sends notifyZhiDaData and
            // notifyFinish.
            action.params = new FrwProp.Builder().setTag(messageTag).build();
            action.publish();
        }
    }

    public static ZhiDaHummerGetInfo.HummerType getHummerType(int index) {
        // Maps an ordinal to a HummerType. Any index outside 0 to values().length minus 1, such as
        // -1, gives null instead of throwing.
        return (index >= 0 && index < ZhiDaHummerGetInfo.HummerType.values().length) ? ZhiDaHummerGetInfo.HummerType.values()[index] : null;
    }

    public static String getStatisticsTitleByType(Context context, String statType) {
        String result = null;
        // The string is converted to a HummerType by name; the result stays null when conversion
        // gives no type, when the context is null, or when the type has no case below.
        ZhiDaHummerGetInfo.HummerType type = FrwUtils.convertStringToEnum(ZhiDaHummerGetInfo.HummerType.class, statType);
        if (context != null && type != null) {
            switch (type) {
                case pv:
                    result = context.getString(R.string.workbench_data_pv_title);
                    break;
                case uv:
                    result = context.getString(R.string.workbench_data_uv_title);
                    break;
                case at:
                    result = context.getString(R.string.workbench_data_at_title);
                    break;
                case ask:
                    result = context.getString(R.string.workbench_data_ask_title);
                    break;
                case order_count:
                    result = context.getString(R.string.workbench_data_order_count_title);
                    break;
                case total_amount:
                    result = context.getString(R.string.workbench_data_total_amount_title);
                    break;
                case couponPV:
                    result = context.getString(R.string.workbench_data_coupon_pv_title);
                    break;
                case couponRecvAmount:
                    result = context.getString(R.string.workbench_data_coupon_recv_amount_title);
                    break;
                case couponCheckAmount:
                    result = context.getString(R.string.workbench_data_coupon_checked_amount_title);
                    break;
            }
        }
        return result;
    }

    /**
     * Reads the display_plugins value from the SysConfEntity table. It returns null for a null
     * context, a missing row, or a DbException.
     */
    public static String getDisplayPlugis(Context context) {
        String value = null;
        try {
            if (context != null) {
                DbUtils dbUtils = InstanceUtils.getDbUtilsInstance(context);
                SysConfEntity sysConfEntity = dbUtils.findFirst(Selector.from(SysConfEntity.class).where("configKey", "=", "display_plugins"));
                if (sysConfEntity != null) {
                    value = sysConfEntity.configValue;
                }
            }
        } catch (DbException e) {
            LogUtils.e1("e=" + e);
        }
        return value;
    }

    /**
     * Loads notification settings from the extra_notify_setting JSON in TinyDB and never returns
     * null; a read or parse failure leaves an empty list. Any tag in NOTIFY_TAGS without an equal
     * element in the list is then added as checked.
     */
    public static List<NotifySettingEntity> getNotifySettingList(Context context) {
        List<NotifySettingEntity> entityList = null;
        try {
            String jsonData = "";
            TinyDB smallTinyDB = InstanceUtils.getTinyDBInstance(context);
            if (smallTinyDB != null) {
                jsonData = smallTinyDB.getString("extra_notify_setting");
            }
            LogUtils.v1("jsonData=%s", jsonData);
            NotifySettingEntity[] notifySettingEntities = JsonUtils.fromJson(jsonData, NotifySettingEntity[].class);
            if (notifySettingEntities != null) {
                entityList = new ArrayList<NotifySettingEntity>();
                entityList.addAll(Arrays.asList(notifySettingEntities));
            }
        } catch (Exception e) {
            LogUtils.d1("e=" + e);
        }

        if (entityList == null) {
            entityList = new ArrayList<NotifySettingEntity>();
        }

        // The completion pass runs only while the list has fewer entries than NOTIFY_TAGS, which
        // holds three tags. A stored list of three or more is returned as it is.
        if (entityList.size() < NOTIFY_TAGS.length) {
            // One probe entity is reused for every lookup. indexOf compares it with
            // NotifySettingEntity's equals, with only notifyTag set on the probe.
            NotifySettingEntity tempEntity = new NotifySettingEntity();
            NotifySettingEntity entity = null;
            int notifyTag = 0;
            for (int tempIndex = 0; tempIndex < NOTIFY_TAGS.length; tempIndex += 1) {
                notifyTag = NOTIFY_TAGS[tempIndex];
                tempEntity.notifyTag = notifyTag;
                // For example, take a stored list holding only tag 1 unchecked, with equals
                // matching on notifyTag. Tags 0 and 2 are missing, so the result is tag 1 false,
                // tag 0 true, tag 2 true.
                if (entityList.indexOf(tempEntity) < 0) {
                    entity = new NotifySettingEntity();
                    entity.notifyTag = notifyTag;
                    entity.notifyChecked = true;
                    entityList.add(entity);
                }
            }
        }

        return entityList;
    }

    public static SparseBooleanArray getNotifySettingMap(Context context) {
        SparseBooleanArray sparseBooleanArray = null;
        // getNotifySettingList never returns null, so in practice the map is always created.
        List<NotifySettingEntity> settingEntityList = getNotifySettingList(context);
        if (settingEntityList != null) {
            sparseBooleanArray = new SparseBooleanArray();
            for (int index = 0; index < settingEntityList.size(); index += 1) {
                // SparseBooleanArray.put replaces an existing key, so if a tag appears twice, the
                // later entry's checked value wins.
                sparseBooleanArray.put(settingEntityList.get(index).notifyTag, settingEntityList.get(index).notifyChecked);
            }
        }
        return sparseBooleanArray;
    }

    /**
     * Writes the list back under the same extra_notify_setting key that getNotifySettingList
     * reads. Empty JSON skips the write, and failures are only logged.
     */
    public static void saveDataToSharedPreference(Context context, List<NotifySettingEntity> settingEntityList) {
        try {
            String jsonData = JsonUtils.toJson(settingEntityList);
            LogUtils.v1("jsonData=%s", jsonData);
            if (!TextUtils.isEmpty(jsonData)) {
                TinyDB smallTinyDB = InstanceUtils.getTinyDBInstance(context);
                if (smallTinyDB != null) {
                    smallTinyDB.putString("extra_notify_setting", jsonData);
                }
            }
        } catch (Exception e) {
            LogUtils.d1("e=" + e);
        }
    }

    public static RestoreMsgEntity getSwitchObjectFromSp(Context context) {
        String restorMsgString = null;
        // Reads the JSON saved under extra_focus_expandable_status; empty text, or text that fails
        // to parse, gives null.
        restorMsgString = InstanceUtils.getTinyDBInstance(context).getString("extra_focus_expandable_status");
        if (!TextUtils.isEmpty(restorMsgString)) {
            try {
                RestoreMsgEntity restoreMsgEntity = JsonUtils.fromJson(restorMsgString, RestoreMsgEntity.class);
                return restoreMsgEntity;
            } catch (Exception e) {
                LogUtils.d1("e=" + e);
            }
        }

        return null;
    }

    /**
     * 针对业务server返回，值不合法的，这里统一处理
     */
    public static void showErrorToast(Context context, ZhiDaEntity zhiDaEntity, String extraMsg) {
        // Used when the server answered but the payload is not valid. A null entity shows nothing;
        // otherwise a generic invalid-data toast is shown and the error code and message go to the
        // log.
        if (zhiDaEntity != null) {
            ToastUtils.showToast(context, R.string.report_invalid_data);
            LogUtils.d1("debug_api", "error_code=" + zhiDaEntity.errorCode + ",error_msg=" + zhiDaEntity.errorMsg + ",extraMsg=" + extraMsg);
        }
    }

    public static void showErrorToast(Context context, DataManager.DataError dataError, String extraMsg) {
        // Network-side counterpart: a non-null DataError shows the retry-later toast and logs the
        // error with the extra message.
        if (dataError != null) {
            ToastUtils.showToast(context, R.string.network_invalid_retry_later);
            LogUtils.d1("debug_api", "dataError=" + dataError.toString() + ",extraMsg=" + extraMsg);
        }
    }

    /**
     * 显示一个等待提示对话框
     */
    public static Dialog showWaitingDialog(Context context, String message) {
        // Defaults to a dialog that back and outside touches can cancel.
        return showWaitingDialog(context, message, true);
    }

    /**
     * 显示一个等待提示对话框
     *
     * @param context Context
     * @param message 消息字符串
     * @param cancelable 是否可点击外围取消掉
     * @return Dalog实例对象
     */
    @SuppressLint({ "NewApi", "InflateParams" })
    public static Dialog showWaitingDialog(Context context, String message, final boolean cancelable) {
        // While a waiting dialog is showing, it is returned unchanged and the new message is
        // ignored; updateWaitingMessage changes the text. Otherwise a dialog is built and shown.
        // The result is null for a null context, for an Activity that is already destroyed, or
        // when building fails before create.
        Dialog dialog = null;
        if (waitingDialog != null && waitingDialog.isShowing()) {
            dialog = waitingDialog;
        } else if (context != null) {
            try {
                boolean destroyd = false;
                // Activity.isDestroyed exists only from API 17, so on older devices the destroyed
                // check is skipped and the dialog is always attempted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (context instanceof Activity) {
                        final Activity activity = (Activity) context;
                        destroyd = activity.isDestroyed();
                    }
                }
                if (!destroyd) {
                    LayoutInflater layoutInflater = LayoutInflater.from(context);
                    // Inflated without a parent, since the view is handed to the dialog builder as
                    // its content.
                    View view = layoutInflater.inflate(R.layout.widget_waiting_layout, null);
                    waitingMessageView = (TextView) view.findViewById(R.id.waitingMessage);
                    waitingProgress = (RotateProgress) view.findViewById(R.id.waitingProgress);
                    waitingMessageView.setText(message);
                    WarringDialog.Builder builder = new WarringDialog.Builder(context);
                    builder.setContentView(view).setDialogWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    dialog = builder.create();
                    // Both back-button and outside-touch cancellation follow the same flag.
                    dialog.setCancelable(cancelable);
                    dialog.setCanceledOnTouchOutside(cancelable);
                    // 设置事件监听
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialogInterface) {
                            // However the dialog closes, the spinner is stopped and all three
                            // static fields are cleared. The next showWaitingDialog call then
                            // builds a new dialog instead of returning a closed one, and the old
                            // views are no longer referenced.
                            if (waitingProgress != null && waitingProgress.isStart()) {
                                waitingProgress.stop();
                            }
                            waitingProgress = null;
                            waitingMessageView = null;
                            waitingDialog = null;
                        }
                    });
                    // 显示对话框
                    dialog.show();
                    // 启动旋转动画
                    if (waitingProgress != null) {
                        // The spinner is started only after show, and only if it is not already
                        // running.
                        if (!waitingProgress.isStart()) {
                            waitingProgress.start();
                        }
                    }
                    // The dialog is stored only after show has returned. If show throws, the
                    // static field keeps its earlier value and the catch logs the error, though
                    // the built dialog is still returned.
                    waitingDialog = (WarringDialog) dialog;
                }
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }
        return dialog;
    }

    /**
     * 隐藏等待提示对话框
     */
    public static void hideWaitingDialog() {
        // Does nothing when no dialog is stored. The field is nulled here as well as in the
        // dismiss listener, so it is null once this returns.
        try {
            if (waitingDialog != null) {
                waitingDialog.dismiss();
                waitingDialog = null;
            }
        } catch (Exception e) {
            LogUtils.e1("e=" + e);
        }
    }

    /**
     * Has effect only while the waiting dialog is showing; otherwise the message is dropped.
     */
    public static void updateWaitingMessage(String message) {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            if (waitingMessageView != null) {
                waitingMessageView.setText(message);
            }
        }
    }

    /**
     * 检测BDUSS是否有效，如果无效，则打开BDUSS失效对话框页面
     *
     * @see {@linkplain ZhiDaProtocol#isBdussInvalid(ZhiDaEntity)}
     * @return true是有效，false是无效
     */
    public static boolean checkUserValid(Context context, ZhiDaEntity zhiDaEntity) {
        // Returns true when ZhiDaProtocol does not flag the entity as BDUSS-invalid. Otherwise it
        // opens the BDUSS-invalid dialog activity and returns false, so callers should stop
        // handling the response.
        boolean valid = false;
        if (ZhiDaProtocol.isBdussInvalid(zhiDaEntity)) {
            // 显示不可取消的BDUSS失效对话框页面
            Intent intent = new Intent();
            // The dialog activity is told it may not be cancelled, so leaving it requires its own
            // action.
            intent.putExtra("extra_dialog_cancellable", false);
            ActivityUtils.startDialogActivity(context, ActivityUtils.FrwBusType.raw_dialog_bduss_invalid, null, intent);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 显示BDUSS过期对话框
     */
    public static void showBdussInvalidDialog(final Context context) {
        // Shows at most one BDUSS-invalid dialog. A stored but hidden instance is shown again;
        // otherwise a new one is built with a single OK button.
        if (bdussInvalidDialog == null || !bdussInvalidDialog.isShowing()) {
            if (bdussInvalidDialog == null) {
                WarringDialog.Builder builder = new WarringDialog.Builder(context);
                builder.setTitle(R.string.bduss_invalid_title_text).setMessage(R.string.bduss_invalid_content_text).setMessageGravity(Gravity.CENTER).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // Local login state is cleared first. Token removal, disconnect and
                        // notification cancelling run in the logout callback, whenever the account
                        // manager calls it.
                        LoginManager.getInstance().logout();
                        AccountManager.logout(context, new ILoginListener() {
                            @Override
                            public final void onLogoutResult(int i, String s) {
                                // 清除token
                                AccountManager.clearToken(context);
                                AccountManager.disconnect(context);
                                MsgNotifyManager.getInstance(context).cancelNotification();
                            }

                            @Override
                            public final void onLoginResult(int i, String s) {
                            }
                        });
                        // 前往引导页
                        ActivityUtils.startAccountBeginActivity(context);
                        // Dismissing fires the dismiss listener below, which clears the static
                        // field.
                        dialogInterface.dismiss();
                    }
                });
                bdussInvalidDialog = builder.create();
                // Back and outside touches cannot close it, so OK is the only way out.
                bdussInvalidDialog.setCancelable(false);
                bdussInvalidDialog.setCanceledOnTouchOutside(false);
                bdussInvalidDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        // Clearing the field here means the next call builds a new dialog, bound
                        // to the context passed to that call.
                        bdussInvalidDialog = null;
                    }
                });
            }
            bdussInvalidDialog.show();
        }
    }

    private static void buildBdussInvalidDialog(final Context context, WarringDialog.Builder builder) {
        // Applies the same title, message and OK behaviour as showBdussInvalidDialog to the given
        // builder and stores the result. It sets no cancel flags and no dismiss listener, and does
        // not show the dialog.
        builder.setTitle(R.string.bduss_invalid_title_text).setMessage(R.string.bduss_invalid_content_text).setMessageGravity(Gravity.CENTER).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                LoginManager.getInstance().logout();
                AccountManager.logout(context, new ILoginListener() {
                    @Override
                    public final void onLogoutResult(int i, String s) {
                        // 清除token
                        AccountManager.clearToken(context);
                        AccountManager.disconnect(context);
                        MsgNotifyManager.getInstance(context).cancelNotification();
                    }

                    @Override
                    public final void onLoginResult(int i, String s) {
                    }
                });
                // 前往引导页
                ActivityUtils.startAccountBeginActivity(context);
                dialogInterface.dismiss();
            }
        });
        bdussInvalidDialog = builder.create();
    }

    /**
     * 将ZhiDaAtSiteList数据对象转换为SimpleZhiDaList数据对象
     */
    public static SimpleZhiDaList getSimpleZhiDaList(ZhiDaAtSiteList response) {
        // A null response gives null. Otherwise total is always copied, but firstEntities is
        // assigned only when the response array is non-empty; an empty array leaves it at
        // SimpleZhiDaList's default.
        SimpleZhiDaList simpleZhiDaList = null;
        if (response != null) {
            simpleZhiDaList = new SimpleZhiDaList();
            simpleZhiDaList.total = response.total;

            if (response.list != null && response.list.length > 0) {
                simpleZhiDaList.firstEntities = new ArrayList<SimpleZhiDaEntity>();
                int size = response.list.length;
                for (int index = 0; index < size; index += 1) {
                    simpleZhiDaList.firstEntities.add(SimpleZhiDaEntity.from(response.list[index]));
                }
            }
        }
        return simpleZhiDaList;
    }

    /**
     * Reads back what saveSimpleZhiDaList stored under TYPE_SIMPLE_ZHIDA_LIST. A null context, a
     * missing row or a parse failure gives null.
     */
    public static SimpleZhiDaList findSimpleZhiDaList(Context context) {
        if (context != null) {
            try {
                String value = findAccountData(context,AccountEntity.AccountFieldType.TYPE_SIMPLE_ZHIDA_LIST);
                return JsonUtils.fromJson(value, SimpleZhiDaList.class);
            } catch (Exception e) {
                LogUtils.d1("e=" + e);
            }
        }
        return null;
    }

    /**
     * Looks in a fresh list response for the entry whose app id matches the stored current entity,
     * and returns a new SimpleZhiDaEntity built from it. It returns null when nothing matches,
     * when either argument is null, or when there is no stored entity.
     */
    public static SimpleZhiDaEntity getTraverseZhiDaEntity(Context context, ZhiDaAtSiteList list) {
        SimpleZhiDaEntity zhiDaEntity = null;
        SimpleZhiDaEntity existEntity = getCurrentZhiDaEntity(context);
        if (list != null && context != null) {
            if (list.list != null) {
                if (list.list.length > 0) {
                    // When total is 1, only the first array element is checked, even if the array
                    // holds more.
                    if (list.total == 1) {
                        ZhiDaAtSiteList.ZhiDaAtSiteListInfo info = list.list[0];
                        zhiDaEntity = getMatchingZhiDaEntity(existEntity, info);
                    } else {
                        ZhiDaAtSiteList.ZhiDaAtSiteListInfo[] infoArray = list.list;
                        // For example, with a stored app_id of a2 and entries a1, a2, a3 under
                        // total 3, the scan stops at a2 and returns the entity built from it.
                        for (ZhiDaAtSiteList.ZhiDaAtSiteListInfo info : infoArray) {
                            if ((zhiDaEntity = getMatchingZhiDaEntity(existEntity, info)) != null) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        return zhiDaEntity;
    }

    /**
     * A match needs both app ids to be non-empty and equal; a null entry, null appinfo or missing
     * stored id gives null.
     */
    private static SimpleZhiDaEntity getMatchingZhiDaEntity(SimpleZhiDaEntity existEntity, ZhiDaAtSiteList.ZhiDaAtSiteListInfo info) {
        SimpleZhiDaEntity zhiDaEntity = null;
        if (info != null && info.appinfo != null) {
            if (!TextUtils.isEmpty(info.appinfo.appId)) {
                if (existEntity != null && !TextUtils.isEmpty(existEntity.app_id)) {
                    if (TextUtils.equals(info.appinfo.appId, existEntity.app_id)) {
                        zhiDaEntity = SimpleZhiDaEntity.from(info);
                    }
                }
            }
        }
        return zhiDaEntity;
    }

    /**
     * Stores the list as JSON in the user's TYPE_SIMPLE_ZHIDA_LIST row. A null context or list
     * does nothing, and serialization failures are only logged.
     */
    public static void saveSimpleZhiDaList(Context context, SimpleZhiDaList simpleZhiDaList) {
        if (context != null) {
            if (simpleZhiDaList != null) {
                try {
                    String zhiDaListData = JsonUtils.toJson(simpleZhiDaList);
                    saveAccountData(context, AccountEntity.AccountFieldType.TYPE_SIMPLE_ZHIDA_LIST, zhiDaListData);
                    LogUtils.v1("zhidaListData=" + zhiDaListData);
                } catch (Exception e) {
                    LogUtils.d1("e=" + e);
                }
            }
        }
    }

    /**
     * Finishes the whole host activity, not just the fragment; a null fragment, or one not
     * attached to an activity, does nothing.
     */
    public static void finishFragment(FrwFragment frwFragment) {
        if (frwFragment != null) {
            Activity activity = frwFragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

}
