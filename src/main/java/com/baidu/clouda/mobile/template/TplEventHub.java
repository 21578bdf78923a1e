/*
 * Message types for the Subscribe bus, plus the keys used inside their payloads. The global,
 * general and toolbar actions each carry a FrwProp params bag keyed by CrmParamType; they differ
 * in the context type handed to Subscribe.Msg. The network action carries a single connection flag
 * instead. The constructors leave every params field null, so it stays null until a sender assigns
 * it after construction.
 */
package com.baidu.clouda.mobile.template;

import android.content.Context;

import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.utils.Subscribe;

public class TplEventHub {

	/**
	 * 全局事件的参数keys, 所有的全局事件都用这里的key来取出Params.
	 */
	public enum CrmParamType {
		/**
		 * Appending new constants after the last one keeps the ordinals of existing ones
		 * unchanged.
		 */
		notifyPluginData,
		notifyZhiDaData, // 更新知答状态完成
		notifyStatisticsData,
		notifyNotifySettingData, // 更新系统设置中的通知设置
		notifyZhiDaInfoChanged, // 知答信息变更
		notifyRadioBtnShow,
		notifyZhiDaShowed,
		notifyRadioBtnCheck,
		notifyClearCache, // 清空缓存
		notifyResetToOriginal,
		notifyNewZhiDaList,
		notifyIMMsgAdd, // IM插件，添加新消息
		notifyClearChatRecord, // 清空聊天记录
		notifyClearMsgRecord, // 清空消息区数据
		notifyUpdateQuickMsgRecord, // 更新快捷用语消息记录
		notifyNewSysConf, // 配置变更
		notifyLogout,
		notifyNewVersion, // 发现新版本
		notifyRedPointChanged, // 知答红点切换
		notifyChatWrapper, // chat 平台有wrapper相关切换
		notifyStarChanged, // 星标消息切换
		notifyChatRemarkName, // 聊天区更改备注名
		notifyContactRemarkName, // 列表内更改备注名
		notifyWrapper, //知答换成新的wrapper
		notifyCommoditySave,
		notifyCommodityListChanged,
		notifyCommodityListRM,
		notifyPluginLoadFinish,
		notifyFinish,
		notifyCreateNoShop, // 通知创建店铺
		notifyGetShopAddress, // 通知获取店铺地址
		notifyUploadShopAddress, // 通知上传店铺地址
		enterToUploadShopAddress,//通知进入上传店铺地址界面
		notifyFilterChanged,
		notifyFilterOpened,
		notifyToolbarStarChanged, // toolbar 星标消息切换
		notifyToolbarClick,
		notifyToolbarRemarkName,
		notifyToolbarTitle,
		notifyToolbarTextColor,
		notifyChatCheckChanged, // 聊天区选择改变
		notifyChatAppIdChanged, // 聊天区appid变化
		notifyCommodityStatusChanged, // 商品列表区的商品状态变化
		notifyCommodityTagSearch, // 商品列表区的标签的搜索
		notifyCommodityToolbarChanged, // 商品列表图谱页toolbar改变
		notifyIMShowed,
		notifyWorchbenchShowed,
		notifyCategoryFinish, //结束类目选择页面
		notifyCouponStatusChanged, //优惠券状态变化
		notifyCouponShopFinish,
		notifyCouponCommit, //提交优惠券
		notifyCouponNext,
		notifyPluginRefresh,
		notifyCouponAddChanged,
		notifyToolbarNoShop, //没有创建店铺的toolbar
		notifyToolbarAction,
		pluginSelectChanged, //插件页签选择变化
		zhidaData, // 知答数据
		zhidaAppId, // 知答id
		chatUserId,
		imId,
		uid,
		appId,
		newVersion,
		newUrl,
		newTitle,
		hasNewVersion, // 有无新版本
		newHint,
		force, // 是否需要强制更新
		codename,
		zhiDaShowed,
		logoAndTitleHide,
		logoAndRadioButtonShow,
		errorCode,
		chatFragmentTag,
		starFlag,
		toolbarId,
		chatFlag,
		chatDate,
		chatRemarkName, // 聊天区更改备注名
		portrait,
		commodityFragmentTag,
		commodityStatus,
		commodityTagSearch,
		commodityToolBarChanged,
		couponStatus,
		enabled,
		isNoShopCommit,
		filterData
		
	}

	/**
	 * 全局事件OnGlobalAction，没有controller，可广播给有subscribe的Activity和Fragment
	 * 可传入Params, 详见CrmParamType
	 */
	public static class OnGlobalAction extends Subscribe.Msg<Context> {
		/**
		 * Null until the sender assigns it; the constructor only passes the context on.
		 */
		public FrwProp params;

		public OnGlobalAction(Context context) {
			super(context);
		}
	}

	/**
	 * 通用事件OnGeneralAction，controller没有区分，可广播给同一controller下的Acitivy和Fragment
	 * 可传入Params, 详见CrmParamType
	 */
	public static class OnGeneralAction extends Subscribe.Msg<FrwContext> {
		/**
		 * Same payload shape as OnGlobalAction; only the context type differs, an FrwContext here.
		 */
		public FrwProp params;

		public OnGeneralAction(FrwContext context) {
			super(context);
		}
	}
	
	/**
	 * 特定事件OnToolbarAction，controller区分为ToolbarController
	 * 只可广播给ToolbarActivy
	 * 可传入Params, 详见CrmParamType
	 */
	
	public static class OnToolbarAction extends Subscribe.Msg<FrwContext> {
		public FrwProp params;

		public OnToolbarAction(FrwContext context) {
			super(context);
		}
	}
	
	
	/**
	 * 网络连接状态变化事件
	 */
	public static class OnNetworkAction extends Subscribe.Msg<Context> {
		public boolean isNetworkConnected; 

		public OnNetworkAction(Context context, boolean isConnected) {
			super(context);
			// Set once in the constructor, unlike the params fields of the other message types.
			this.isNetworkConnected = isConnected;
		}
	}
}
