package com.baidu.clouda.mobile.bundle.coupon;

import android.content.Context;

import com.baidu.clouda.mobile.bundle.coupon.param.CouponCreateParam;
import com.baidu.clouda.mobile.bundle.coupon.response.CouponColorResponse;
import com.baidu.clouda.mobile.bundle.coupon.response.CouponCommitResponse;
import com.baidu.clouda.mobile.bundle.coupon.response.CouponCreateResponse;
import com.baidu.clouda.mobile.bundle.coupon.response.CouponListEntity;
import com.baidu.clouda.mobile.bundle.coupon.response.CouponShopListResponse;
import com.baidu.clouda.mobile.bundle.coupon.response.CouponSingleResponse;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.sumeru.sso.BaiduAppSSOJni;

/**
 * Static factory for coupon requests on the ZhiDa protocol, plus publishers for coupon events.
 * Every request builder sets dpt_is_array to false and names the class that the response is parsed
 * into.
 */
public class CouponHelper {
	public static final String EDIT_TAG = "edit_tag";
	
	/**
	 * Page size for the coupon list. buildCouponListBuilder sends the literal 15 as num, so the
	 * two values only agree while both stay 15.
	 */
	public static final int PS = 15;
	/**
	 * A String rather than an int because trigger_cond is sent with setString in
	 * buildCreateCouponBuilder.
	 */
	public static final String CREATE_TRIGGER_COUND_SECOND = "2";
	public static final int CREATE_MONEY_TYPE = 1;
	/**
	 * Also a String, matching tpl_color, which is sent with setString.
	 */
	public static final String CREATE_TPL_DEFAULT_COLOR = "color001";
	/**
	 * Offline and online check types are sent as the int check_type of a create request.
	 */
	public static final int CREATE_CHECK_OFFLINE_TYPE = 4;
	public static final int CREATE_CHECK_ONLINE_TYPE = 1;
	public static final int CREATE_LIMITED_ID_TYPE = 1;
	public static final int BEGIN = 0;
	
	/**
	 * Each public method does the same two steps: it builds the DataParam, then passes that
	 * finished object to attachHashParam. New request types should follow that order, so the hash
	 * step receives the complete request.
	 */
	public static DataParam checkPrivilege(Context context, String appId, DataManager.OnLoadDataListener listener) {
		DataParam dataParam = buildPrivilegeBuilder(appId, listener).build();
		
		attachHashParam(context, dataParam);

		return dataParam;
	}

	public static DataParam deleteCoupon(Context context, String appId, String ruleId, DataManager.OnLoadDataListener listener) {
		DataParam dataParam = buildDeleteCouponBuilder(appId, ruleId, listener).build();

		attachHashParam(context, dataParam);

		return dataParam;
	}

	/**
	 * page is passed through unchanged; each page asks for 15 entries.
	 */
	public static DataParam pullCouponList(Context context, String appId, String status, int page, DataManager.OnLoadDataListener listener) {
		DataParam dataParam = buildCouponListBuilder(appId, status, page, listener).build();
		
		attachHashParam(context, dataParam);

		return dataParam;
	}

	/**
	 * Unlike the list, privilege and delete builders, this one takes no listener, so the listener
	 * is set on the returned builder here.
	 */
	public static DataParam buildSingleCouponParam(Context context, String appId, String ruleId, DataManager.OnLoadDataListener listener) {		
		DataParam dataParam = buildSingleCouponBuilder(appId, ruleId).setOnLoadDataListener(listener).build();
		
		attachHashParam(context, dataParam);

		return dataParam;
	}
	
	/**
	 * params must not be null. buildCreateCouponBuilder returns null for a null params, and the
	 * chained setOnLoadDataListener would then throw NullPointerException.
	 */
	public static DataParam buildCreateCouponParam(Context context, CouponCreateParam params, DataManager.OnLoadDataListener listener) {
		DataParam dataParam =  buildCreateCouponBuilder(params).setOnLoadDataListener(listener).build();
		
		attachHashParam(context, dataParam);

		return dataParam;
	}
	
	public static DataParam buildCommitCouponParam(Context context, String appId, String ruleId, DataManager.OnLoadDataListener listener) {
		DataParam dataParam = buildCommitCouponBuilder(appId, ruleId).setOnLoadDataListener(listener).build();

		attachHashParam(context, dataParam);

		return dataParam;
	}
	
	/**
	 * 创建卡券时可创建卡券的供应商
	 * @param ruleId 优惠券id
	 */
	public static DataParam buildShopCanConfigParam(Context context, String appId, String ruleId, DataManager.OnLoadDataListener listener) {
		DataParam dataParam = buildShopListAllBuilder(appId, ruleId).setOnLoadDataListener(listener).build();
		
		attachHashParam(context, dataParam);

		return dataParam;
	}
	
	/**
	 * 创建卡券时已创建卡券的供应商
	 * @param ruleId 优惠券id
	 */
	public static DataParam buildShopConfigDoneParam(Context context, String appId, String ruleId, DataManager.OnLoadDataListener listener) {
		DataParam dataParam = buildShopListBuilder(appId, ruleId).setOnLoadDataListener(listener).build();
		
		attachHashParam(context, dataParam);

		return dataParam;
	}
	
	/**
	 * 创建或编辑卡券时提交创建卡券的供应商并且创建卡券
	 * @param ruleId 优惠券id
	 * @param spNo 供应商id
	 */
	public static DataParam buildSubmitShopParam(Context context, String appId, String ruleId, String spNo, DataManager.OnLoadDataListener listener) {
		DataParam dataParam = buildSubmitShopBuilder(appId, ruleId, spNo).setOnLoadDataListener(listener).build();
		
		attachHashParam(context, dataParam);

		return dataParam;
	}
	
	/**
	 * 删除卡券时去掉供应商
	 * @param ruleId 优惠券id
	 * @param spNo 供应商id
	 */
	public static DataParam buildDeleteShopParam(Context context, String appId, String ruleId, String spNo, DataManager.OnLoadDataListener listener) {
		DataParam dataParam = buildDeleteShopBuilder(appId, ruleId, spNo).setOnLoadDataListener(listener).build();
		
		attachHashParam(context, dataParam);

		return dataParam;
	}
	
	public static DataParam buildColorParam(Context context, DataManager.OnLoadDataListener listener) {
		DataParam dataParam = buildColorBuilder().setOnLoadDataListener(listener).build();

		attachHashParam(context, dataParam);

		return dataParam;
	}
	
	/**
	 * The one place where the hash parameter is appended, so every public request gets it the same
	 * way.
	 */
	private static void attachHashParam(Context context, DataParam dataParam) {
		BaiduAppSSOJni.appendHashParam(context, dataParam);
	}
	
	/**
	 * Reads app_id from the current ZhiDa entity. Only buildTestCreateBuilder calls it; the public
	 * paths take appId from their caller instead.
	 */
	private static int getCurrentAppId(Context context) {
		com.baidu.clouda.mobile.entity.SimpleZhiDaEntity entity = ZhiDaHelper.getCurrentZhiDaEntity(context);
		return CommonUtils.parseInt(entity.app_id, 0);
	}
	
	/**
	 * The listener is set inside this builder, so pullCouponList does not set it again. rule_type
	 * is always 4 for this list.
	 */
	private static DataParam.Builder buildCouponListBuilder(String appId, String status, int page, DataManager.OnLoadDataListener listener) {
		DataParam.Builder builder = new DataParam.Builder();

		return builder
				.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.coupon_pull)
				.setBoolean(DataParam.DataParamType.dpt_is_array, false)
				.setClass(CouponListEntity.class)
				.setOnLoadDataListener(listener)
				.setString(ZhiDaProtocol.ZhiDaParam.app_id, appId)
				.setInt(ZhiDaProtocol.ZhiDaParam.rule_type, 4)
				.setString(ZhiDaProtocol.ZhiDaParam.status, status)
				.setInt(ZhiDaProtocol.ZhiDaParam.page, page)
				.setInt(ZhiDaProtocol.ZhiDaParam.num, 15);
	}

	private static DataParam.Builder buildSingleCouponBuilder(String appId, String ruleId) {
		DataParam.Builder builder = new DataParam.Builder();

		return builder
				.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.coupon_pull_single)
				.setClass(CouponSingleResponse.class)
				.setBoolean(DataParam.DataParamType.dpt_is_array, false)
				.setString(ZhiDaProtocol.ZhiDaParam.app_id, appId)
				.setString(ZhiDaProtocol.ZhiDaParam.rule_id, ruleId);
	}

	private static DataParam.Builder buildPrivilegeBuilder(String appId, DataManager.OnLoadDataListener listener) {
		DataParam.Builder builder = new DataParam.Builder();

		return builder
				.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.coupon_privilege)
				.setBoolean(DataParam.DataParamType.dpt_is_array, false)
				.setClass(ZhiDaEntity.class)
				.setOnLoadDataListener(listener)
				.setString(ZhiDaProtocol.ZhiDaParam.app_id, appId);
	}
	
	@Deprecated
	private static DataParam.Builder buildTestCreateBuilder(Context context) {
		DataParam.Builder builder = new DataParam.Builder();
		
		return builder.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.coupon_create)
						.setString(ZhiDaProtocol.ZhiDaParam.name, "CRM 店铺测试")
						.setInt(ZhiDaProtocol.ZhiDaParam.app_id, getCurrentAppId(context))
						.setInt(ZhiDaProtocol.ZhiDaParam.check_type, CREATE_CHECK_ONLINE_TYPE)
						.setInt(ZhiDaProtocol.ZhiDaParam.rule_enable_time, 1441900800)
						.setInt(ZhiDaProtocol.ZhiDaParam.rule_expire_time, 1443024000)
						.setInt(ZhiDaProtocol.ZhiDaParam.enable_time, 1443664922)
						.setInt(ZhiDaProtocol.ZhiDaParam.expire_time, 1454378522)
						.setInt(ZhiDaProtocol.ZhiDaParam.total_num, 100)
						.setBoolean(DataParam.DataParamType.dpt_is_array, false);
	}
	
	/**
	 * Returns null rather than an empty builder when params is null. Callers must check for null
	 * before chaining.
	 */
	private static DataParam.Builder buildCreateCouponBuilder(CouponCreateParam params) {
		DataParam.Builder builder = null;
		
		if(null != params) {
			builder = new DataParam.Builder();
			
			// app_id and rule_id are sent here with setInt from int fields, while every other
			// builder in this class sends them as Strings. name and title both carry
			// params.titile.
			builder.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.coupon_create)
					.setBoolean(DataParam.DataParamType.dpt_is_array, false)
					.setClass(CouponCreateResponse.class)
					.setInt(ZhiDaProtocol.ZhiDaParam.app_id, params.appid)
					.setInt(ZhiDaProtocol.ZhiDaParam.rule_id, params.ruleId)
					.setString(ZhiDaProtocol.ZhiDaParam.name, params.titile) //优惠券名字
					.setString(ZhiDaProtocol.ZhiDaParam.title, params.titile) //显示用的
					.setInt(ZhiDaProtocol.ZhiDaParam.type, params.type) //卡券类型
					.setString(ZhiDaProtocol.ZhiDaParam.amount, params.amount) //优惠券内容
					.setString(ZhiDaProtocol.ZhiDaParam.least_cost_limit, params.leastCostLimit) //使用门槛
					.setString(ZhiDaProtocol.ZhiDaParam.total_num, params.totalNum)
					.setInt(ZhiDaProtocol.ZhiDaParam.limited_type, params.limitedType) //优惠券的使用限制
					.setString(ZhiDaProtocol.ZhiDaParam.limited_num, params.limitedNum) //限制的值
					.setString(ZhiDaProtocol.ZhiDaParam.rule_enable_time, params.ruleEnableTime)
					.setString(ZhiDaProtocol.ZhiDaParam.rule_expire_time, params.ruleExpireTime)
					.setString(ZhiDaProtocol.ZhiDaParam.enable_time, params.enableTime)
					.setString(ZhiDaProtocol.ZhiDaParam.expire_time, params.expireTime)
					.setString(ZhiDaProtocol.ZhiDaParam.coupon_abstract, params.couponAbstract) //优惠劵名称
					.setString(ZhiDaProtocol.ZhiDaParam.usage_scope, params.usageScope) //使用范围
					.setString(ZhiDaProtocol.ZhiDaParam.usage_info, params.usageInfo) //使用说明
					.setInt(ZhiDaProtocol.ZhiDaParam.check_type, params.checkType) //验证方式
					.setString(ZhiDaProtocol.ZhiDaParam.trigger_cond, params.triggerCond) //领取条件
					.setString(ZhiDaProtocol.ZhiDaParam.tpl_color, params.tplColor); //模版颜色 
		}
		
		return builder;
	}
	
	private static DataParam.Builder buildCommitCouponBuilder(String appId, String ruleId) {
		DataParam.Builder builder = new DataParam.Builder();

		return builder
				.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.coupon_commit)
				.setBoolean(DataParam.DataParamType.dpt_is_array, false)
				.setClass(CouponCommitResponse.class)
				.setString(ZhiDaProtocol.ZhiDaParam.app_id, appId)
				.setString(ZhiDaProtocol.ZhiDaParam.rule_id, ruleId);
	}

	private static DataParam.Builder buildDeleteCouponBuilder(String appId, String ruleId, DataManager.OnLoadDataListener listener) {
		DataParam.Builder builder = new DataParam.Builder();

		return builder
				.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.coupon_delete)
				.setClass(ZhiDaEntity.class)
				.setOnLoadDataListener(listener)
				.setString(ZhiDaProtocol.ZhiDaParam.rule_id, ruleId)
				.setString(ZhiDaProtocol.ZhiDaParam.app_id, appId)
				.setBoolean(DataParam.DataParamType.dpt_is_array, false);
	}
	
	/**
	 * Lists the suppliers available to the coupon with type coupon_shop_splistall.
	 * buildShopListBuilder differs only in type coupon_shop_splist and in the added rel_type.
	 */
	private static DataParam.Builder buildShopListAllBuilder(String appId, String ruleId) {
		DataParam.Builder builder = new DataParam.Builder();
		
		return builder
				.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.coupon_shop_splistall)
				.setClass(CouponShopListResponse.class)
				.setBoolean(DataParam.DataParamType.dpt_is_array, false)
				.setString(ZhiDaProtocol.ZhiDaParam.app_id, appId)
				.setString(ZhiDaProtocol.ZhiDaParam.rule_id, ruleId)
				.setInt(ZhiDaProtocol.ZhiDaParam.num, -1); //全部供应商
	}
	
	private static DataParam.Builder buildShopListBuilder(String appId, String ruleId) {
		DataParam.Builder builder = new DataParam.Builder();
		
		return builder
				.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.coupon_shop_splist)
				.setClass(CouponShopListResponse.class)
				.setBoolean(DataParam.DataParamType.dpt_is_array, false)
				.setString(ZhiDaProtocol.ZhiDaParam.app_id, appId)
				.setString(ZhiDaProtocol.ZhiDaParam.rule_id, ruleId)
				.setInt(ZhiDaProtocol.ZhiDaParam.rel_type, 1) //添加卡券调用
				.setInt(ZhiDaProtocol.ZhiDaParam.num, -1); //全部供应商
	}
	
	/**
	 * Submit and delete send the same three keys, app_id, rule_id and sp_no. They differ only in
	 * dpt_type.
	 */
	private static DataParam.Builder buildSubmitShopBuilder(String appId, String ruleId, String spNo) {
		DataParam.Builder builder = new DataParam.Builder();
		
		return builder
				.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.coupon_shop_submit)
				.setClass(ZhiDaEntity.class)
				.setBoolean(DataParam.DataParamType.dpt_is_array, false)
				.setString(ZhiDaProtocol.ZhiDaParam.app_id, appId)
				.setString(ZhiDaProtocol.ZhiDaParam.rule_id, ruleId)
				.setString(ZhiDaProtocol.ZhiDaParam.sp_no, spNo);
	}
	
	private static DataParam.Builder buildDeleteShopBuilder(String appId, String ruleId, String spNo) {
		DataParam.Builder builder = new DataParam.Builder();
		
		return builder
				.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.coupon_shop_delete)
				.setClass(ZhiDaEntity.class)
				.setBoolean(DataParam.DataParamType.dpt_is_array, false)
				.setString(ZhiDaProtocol.ZhiDaParam.app_id, appId)
				.setString(ZhiDaProtocol.ZhiDaParam.rule_id, ruleId)
				.setString(ZhiDaProtocol.ZhiDaParam.sp_no, spNo);
	}
	
	/**
	 * The only request here that carries no app_id and no rule_id. It has nothing but the type and
	 * the response class.
	 */
	private static DataParam.Builder buildColorBuilder() {
		DataParam.Builder builder = new DataParam.Builder();
		
		return builder.setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.coupon_pull_color)
						.setClass(CouponColorResponse.class)
						.setBoolean(DataParam.DataParamType.dpt_is_array, false);
	}
	
	/**
	 * A null context makes this a no-op. The global action is built on the application context,
	 * not on the caller's context. The same pattern is used by publishCouponCommitAction,
	 * publishCouponNextAction, publishCouponListRefresh and publishNoShopCommit, each with its own
	 * tag.
	 */
	public static void publishCouponShopAction(Context orf) {
		if(null != orf) {
			TplEventHub.OnGlobalAction actionBuilder = new TplEventHub.OnGlobalAction(orf.getApplicationContext());
			actionBuilder.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyCouponShopFinish).build();
			actionBuilder.publish();
		}
	}
	
	public static void publishCouponCommitAction(Context orf) {
		if(null != orf) {
			TplEventHub.OnGlobalAction actionBuilder = new TplEventHub.OnGlobalAction(orf.getApplicationContext());
			actionBuilder.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyCouponCommit).build();
			actionBuilder.publish();
		}
	}
	
	public static void publishCouponNextAction(Context orf) {
		if(null != orf) {
			TplEventHub.OnGlobalAction actionBuilder = new TplEventHub.OnGlobalAction(orf.getApplicationContext());
			actionBuilder.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyCouponNext).build();
			actionBuilder.publish();
		}
	}
	
	/**
	 * The tag sent is notifyPluginRefresh, not a coupon-specific tag.
	 */
	public static void publishCouponListRefresh(Context context) {
		if(null != context) {
			TplEventHub.OnGlobalAction actionBuilder = new TplEventHub.OnGlobalAction(context.getApplicationContext());
			actionBuilder.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyPluginRefresh).build();
			actionBuilder.publish();
		}
	}
	
	/**
	 * Toolbar actions are built on the FrwContext itself rather than on an application context. A
	 * null orf does nothing.
	 */
	public static void publishToolbarAction(FrwContext orf, String newTitle) {
		if(null != orf) {
			TplEventHub.OnToolbarAction actionBuilder = new TplEventHub.OnToolbarAction(orf);
			actionBuilder.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyToolbarTitle).setString(TplEventHub.CrmParamType.newTitle, newTitle).build();
			actionBuilder.publish();
		}
	}
	
	/**
	 * isNoShopCommit travels with the notifyToolbarNoShop tag under the isNoShopCommit key.
	 */
	public static void publishToolbarNoShop(FrwContext orf, boolean isNoShopCommit) {
		if(null != orf) {
			TplEventHub.OnToolbarAction actionBuilder = new TplEventHub.OnToolbarAction(orf);
			actionBuilder.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyToolbarNoShop).setBoolean(TplEventHub.CrmParamType.isNoShopCommit, isNoShopCommit).build();
			actionBuilder.publish();
		}
	}
	
	public static void publishNoShopCommit(Context context) {
		if(null != context) {
			TplEventHub.OnGlobalAction actionBuilder = new TplEventHub.OnGlobalAction(context.getApplicationContext());
			actionBuilder.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyCreateNoShop).build();
			actionBuilder.publish();
		}
	}
	
	/**
	 * There is no null check here: context must not be null, because getString is called on it.
	 * ruleId is passed to startCrmBrowser together with the crm_cupon string as the title.
	 */
	public static void openCouponAction(Context context, String ruleId) {
		ActivityUtils.startCrmBrowser(context, ruleId, context.getString(R.string.crm_cupon));
	}
}
