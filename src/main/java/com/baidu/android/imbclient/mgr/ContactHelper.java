/*
 * Builds DataParam requests for the group-list, customer-list and remark-name calls, stores remark
 * names in the local database, and publishes change notices. The build methods set the request
 * type, the current app id and the reply class. The append methods add query fields to the same
 * builder, and appendListener attaches the callback and builds. appendHashParam takes the built
 * DataParam, so it comes last. getGroupListParam does all of these steps in one call.
 */
package com.baidu.android.imbclient.mgr;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.imbclient.entity.ChildListInfo;
import com.baidu.android.imbclient.entity.GroupListInfo;
import com.baidu.android.imbclient.entity.RemarkNameInfo;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.entity.SimpleCustomerEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.sumeru.sso.BaiduAppSSOJni;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

public class ContactHelper {

	/**
	 * Page size, sent as ps on every request made by buildDefaultChildParam.
	 */
	public final static int PS = 15;// 分页大小
	public final static int PN = 1; // 分页起始页

	private static SimpleZhiDaEntity zhiDaEntity;

	public static DataParam getGroupListParam(Context ctx, DataManager.OnLoadDataListener listener) {
		// The app id is read when the param is built, so a param built before the current entity
		// changes keeps the old id.
		DataParam groupListParam = new DataParam.Builder()
				.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.group_list)
				.setBoolean(DataParam.DataParamType.dpt_is_array, false)
				.setString(ZhiDaProtocol.ZhiDaParam.app_id, getZhiDaAppid(ctx)).setClass(GroupListInfo.class)
				.setOnLoadDataListener(listener).build();
		BaiduAppSSOJni.appendHashParam(ctx, groupListParam);
		return groupListParam;
	}

	public static DataParam.Builder buildDefaultChildParam(Context ctx) {
		return new DataParam.Builder()
				.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.customer_list)
				.setBoolean(DataParam.DataParamType.dpt_is_array, false)
				.setString(ZhiDaProtocol.ZhiDaParam.app_id, getZhiDaAppid(ctx)).setClass(ChildListInfo.class)
				.setInt(ZhiDaProtocol.ZhiDaParam.ps, PS);
	}

	/**
	 * groupId must be decimal text that fits in an int; null, empty or non-numeric input throws
	 * NumberFormatException to the caller.
	 */
	public static DataParam.Builder appendGroupIdQuery(DataParam.Builder builder, String groupId) {
		return builder.setInt(ZhiDaProtocol.ZhiDaParam.groupid, Integer.parseInt(groupId));
	}

	public static DataParam.Builder appendPnQuery(DataParam.Builder builder, int pageNo) {
		return builder.setInt(ZhiDaProtocol.ZhiDaParam.pn, pageNo);
	}

	public static DataParam.Builder buildDefaultRemarkNameParam(Context ctx) {
		return new DataParam.Builder().setInt(DataParam.DataParamType.dpt_type,
				ZhiDaProtocol.ZhiDaType.interpose_remark_name)
				.setBoolean(DataParam.DataParamType.dpt_is_array, false)
				.setString(ZhiDaProtocol.ZhiDaParam.app_id, getZhiDaAppid(ctx)).setClass(RemarkNameInfo.class);
	}

	/**
	 * Parses crmId with Integer.parseInt, so an id that is non-numeric or outside the int range
	 * throws NumberFormatException to the caller.
	 */
	public static DataParam.Builder appendCrmIdQuery(DataParam.Builder builder, String crmId) {
		return builder.setInt(ZhiDaProtocol.ZhiDaParam.id, Integer.parseInt(crmId));
	}

	public static DataParam.Builder appendRemarkNameQuery(DataParam.Builder builder, String remarkName) {
		return builder.setString(ZhiDaProtocol.ZhiDaParam.remark_name, remarkName);
	}

	public static DataParam appendListener(DataParam.Builder builder, DataManager.OnLoadDataListener listener) {
		return builder.setOnLoadDataListener(listener).build();
	}

	public static void appendHashParam(Context ctx, DataParam dataParam) {
		BaiduAppSSOJni.appendHashParam(ctx, dataParam);
	}

	/**
	 * Resolves the id again on every call and stores the fetched entity in zhiDaEntity, replacing
	 * any earlier one.
	 */
	public static String getZhiDaAppid(Context ctx) {
		zhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(ctx);
		String zhidaId = ZhiDaHelper.getZhiDaId(zhiDaEntity);
		return zhidaId;
	}

	/**
	 * Valid means non-empty and parsing to a positive long; for example, "0" and "-5" both fail
	 * the > 0 test.
	 */
	public static boolean isImIdValid(String imId) {
		return !TextUtils.isEmpty(imId) && CommonUtils.parseLong(imId, 0) > 0;
	}

	/**
	 * Upserts one SimpleCustomerEntity. It finds the row for this appId by imId when that id is
	 * valid, or by uid otherwise, and creates the row if none exists. It then overwrites the
	 * remark name and portrait. It returns true only after the save; a null context, an empty
	 * appId or any database exception gives false.
	 */
	public static boolean saveRemarkNameById(Context context, String appId, String imId, String uid,
			String chatRemarkName, String portrait) {
		if (context != null && !TextUtils.isEmpty(appId)) {
			try {
				DbUtils db = InstanceUtils.getDbUtilsInstance(context);
				WhereBuilder where = WhereBuilder.b("appId", "=", appId);
				if (isImIdValid(imId)) {
					where.and("imId", "=", imId);
				} else {
					where.and("uid", "=", uid);
				}
				Selector select = Selector.from(SimpleCustomerEntity.class).where(where);
				SimpleCustomerEntity customer = db.findFirst(select);
				if (customer == null) {
					customer = new SimpleCustomerEntity();
					customer.appId = appId;
				}
				customer.setRemarkName(chatRemarkName);
				customer.setPortrait(portrait);
				// imId and uid are written only when usable, so an update never blanks an id
				// already stored on the found row.
				if (isImIdValid(imId)) {
					customer.imId = imId;
				}
				if (!TextUtils.isEmpty(uid)) {
					customer.uid = uid;
				}
				db.saveOrUpdate(customer);
				return true;
			} catch (Exception e) {
				LogUtils.d1("e=" + e);
			}
		}
		return false;
	}

	/**
	 * 通知聊天备注修改
	 * 
	 * @param ctx
	 * @param zhidaAppId
	 * @param imId
	 * @param uid
	 * @param chatRemarkName
	 * @param portrait
	 */
	public static void publishRemarkNameChangedAction(Context ctx, final String zhidaAppId, final String imId,
			final String uid, final String chatRemarkName, final String portrait) {
		// Only the app id is checked; imId, uid, the remark name and the portrait may be null and
		// still go out on the application context.
		if (ctx != null && !TextUtils.isEmpty(zhidaAppId)) {
			TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(ctx.getApplicationContext());
			action.params = new FrwProp.Builder()
					.setTag(TplEventHub.CrmParamType.notifyChatRemarkName)
					.setString(TplEventHub.CrmParamType.zhidaAppId, zhidaAppId)
					.setString(TplEventHub.CrmParamType.imId, imId)
					.setString(TplEventHub.CrmParamType.uid, uid)
					.setString(TplEventHub.CrmParamType.chatRemarkName, chatRemarkName)
					.setString(TplEventHub.CrmParamType.portrait, portrait)
					.build();
			action.publish();
		}
	}

	/**
	 * 通知联系人备注修改
	 * 
	 * @param ctx
	 * @param uid
	 * @param chatRemarkName
	 */
	public static void publishContactRemarkNameChangedAction(Context ctx, final String uid, final String chatRemarkName) {
		// Only uid is required here; an empty remark name is still published.
		if (ctx != null && !TextUtils.isEmpty(uid)) {
			TplEventHub.OnGlobalAction action = new TplEventHub.OnGlobalAction(ctx.getApplicationContext());
			action.params = new FrwProp.Builder()
					.setTag(TplEventHub.CrmParamType.notifyContactRemarkName)
					.setString(TplEventHub.CrmParamType.uid, uid)
					.setString(TplEventHub.CrmParamType.chatRemarkName, chatRemarkName)
					.build();
			action.publish();
		}
	}

	/**
	 * 通知聊天界面标题栏备注修改
	 * 
	 * @param ctx
	 * @param chatRemarkName
	 */
	public static void publishToolbarRemarkNameChangedAction(FrwContext ctx, final String chatRemarkName) {
		// An empty remark name publishes nothing, and the action is bound to the given FrwContext
		// rather than to the application context.
		if (ctx != null && !TextUtils.isEmpty(chatRemarkName)) {
			TplEventHub.OnToolbarAction action = new TplEventHub.OnToolbarAction(ctx);
			action.params = new FrwProp.Builder()
					.setTag(TplEventHub.CrmParamType.notifyToolbarRemarkName)
					.setString(TplEventHub.CrmParamType.chatRemarkName, chatRemarkName)
					.build();
			action.publish();
		}
	}
}
