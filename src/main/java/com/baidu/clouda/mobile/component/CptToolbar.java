/*
 * Builds a toolbar fragment whose buttons and title come from the fragment's FrwProp flags and the
 * host intent, and routes button clicks to helper classes that publish events or start activities.
 * buildSelfContent inflates the toolbar, reads the intent extras and then inflates the menu into
 * it. The extras must be read first because setTitle and showFinishForGroup use extraType and
 * groupId. While the fragment lives between onCreate and onDestroy, a subscriber takes
 * OnToolbarAction messages that change visibility, enabled state, title and star. Its noShopCommit
 * flag later changes what the finish button publishes.
 */
package com.baidu.clouda.mobile.component;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.commodity.CommodityHelper;
import com.baidu.clouda.mobile.bundle.coupon.CouponHelper;
import com.baidu.clouda.mobile.bundle.customer.CustomerHelper;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.template.TplEventHub.CrmParamType;
import com.baidu.clouda.mobile.template.TplEventHub.OnToolbarAction;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.ActivityUtils.FrwBusType;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.zhida.address.ShopAddressHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * toolbar.
 */
public class CptToolbar extends FrwFragment implements OnClickListener {

	private static final String logTag = CptToolbar.class.getSimpleName();

	/**
	 * These fields are filled by ViewUtils.inject, called on both the toolbar view and the menu
	 * view, so they stay null until those injections have run.
	 */
	@ViewInject(R.id.itemTitle)
	private TextView titleView;
	@ViewInject(R.id.itemSearch)
	private LinearLayout searchView;
	@ViewInject(R.id.itemAddIcon)
	private LinearLayout addIconView;
	@ViewInject(R.id.itemAddText)
	private LinearLayout addTextView;
	@ViewInject(R.id.itemHelp)
	private LinearLayout helpView;
	@ViewInject(R.id.itemNextStep)
	private LinearLayout nextStepView;
	@ViewInject(R.id.itemFinish)
	private LinearLayout finishView;
	@ViewInject(R.id.itemFishText)
	private TextView finishTextView;
	@ViewInject(R.id.itemStar)
	private ImageButton starButton;
	@ViewInject(R.id.itemReturn)
	private ViewGroup returnView;
	@ViewInject(R.id.itemUploadAddress)
	private ViewGroup uploadAddressView;
	@ViewInject(R.id.itemSelectAddress)
	private ViewGroup selectAddressView;

	// 顶部菜单layout
	private View menuView;

	private Context context;
	private LayoutInflater inflater;

	/**
	 * When positive it is used as a string resource id for the title and is also passed on to the
	 * help screen; 0 means no extra was given.
	 */
	private int extraType = 0;
	/**
	 * A nonzero value only changes the finish text colour in category (group) mode.
	 */
	private int groupId = 0;

	@Override
	@SuppressLint("InflateParams")
	public void buildSelfContent() {
		context = getContext();
		inflater = LayoutInflater.from(context);

		// Inflated with no parent so it can be the fragment's own root; the menu is attached into
		// it afterwards.
		mFragmentView = inflater.inflate(R.layout.fragment_toolbar, null);
		ViewUtils.inject(this, mFragmentView);
		// 获取extra。
		readIntentExtras();
		// 正常界面。
		inflateNormalMenu();
	}

	/**
	 * Returns without inflating the menu when the view or props are missing, which leaves the
	 * menu's injected fields null. Each show step only makes a view visible when its flag is true,
	 * so the layout's default visibility holds otherwise.
	 */
	private void inflateNormalMenu() {
		if (mFragmentView == null || mFrwProp == null) {
			return;
		}
		// Attaches the menu into the toolbar root, so the root inflated from fragment_toolbar must
		// be a ViewGroup.
		menuView = inflater.inflate(R.layout.fragment_normal_menu,
				(ViewGroup) mFragmentView);
		ViewUtils.inject(this, menuView);

		// 设置标题。
		setTitle();
		// 设置备注名title。
		setUserNameTitle();
		// 是否显示搜索图标。
		showSearchButton();
		// 是否显示快捷回复。
		showQuickMsgAddButton();
		// 是否显示增加用户文本按钮。
		showAddTextButton();
		// help键。
		showHelpButton();

		// 是否显示Star。
		showStarButton();

		// finish键。
		applyFinishFlags();
		// 下一步键。
		showCouponNextButton();

		// 是否隐藏返回键。
		hideBackButton();
		// 选择地址键。
		showSelectAddressButton();
		// 上传地址键。
		showUploadAddressButton();
	}

	/**
	 * setTitle.
	 */
	private void setTitle() {
		// setText(int) treats extraType as a resource id, e.g. extra_type 0 falls through to the
		// title string from the props.
		if (extraType > 0) {
			titleView.setText(extraType);
		} else {
			titleView.setText(mFrwProp
					.getString(FrwProp.FrwPropType.title));
		}
	}

	/**
	 * readIntentExtras.
	 */
	private void readIntentExtras() {
		// Without a context or intent both extras keep their default of 0.
		if (getFrwContext() == null || getFrwContext().getIntent() == null) {
			return;
		}
		FrwIntent intent = getFrwContext().getIntent();
		extraType = intent.getInt("extra_type", 0);
		groupId = intent.getInt("extra_groupid", 0);

	}

	/**
	 * showCouponNextButton.
	 */
	private void showCouponNextButton() {
		if (mFrwProp.getBoolean(FrwProp.FrwPropType.couponNext, false)) {
			nextStepView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * applyFinishFlags.
	 */
	private void applyFinishFlags() {
		// 分组编辑按钮。
		if (mFrwProp.getBoolean(FrwProp.FrwPropType.finishFlag, false)) {
			// The category and coupon checks are independent, so with finishFlag set both can show
			// the same finish button.
			if (mFrwProp
					.getBoolean(FrwProp.FrwPropType.commodityCategory, false)) {
				showFinishForGroup();
			}
			// 优惠券创建完成按钮
			if (mFrwProp.getBoolean(FrwProp.FrwPropType.couponShop, false)
					|| mFrwProp
							.getBoolean(FrwProp.FrwPropType.couponCommit, false)) {
				showFinishButton();
			}
		}
	}

	/**
	 * showFinishButton.
	 */
	private void showFinishButton() {
		finishView.setVisibility(View.VISIBLE);
		// 设置完成按钮字体颜色为白色。
		int color = context.getResources().getColor(R.color.white);
		finishTextView.setTextColor(color);
	}

	/**
	 * showFinishForGroup.
	 */
	private void showFinishForGroup() {
		finishView.setVisibility(View.VISIBLE);
		// With groupId 0 the finish text keeps the layout's colour instead of turning white.
		if (groupId != 0) {
			int color = context.getResources().getColor(R.color.white);
			finishTextView.setTextColor(color);
		}
	}

	/**
	 * showStarButton.
	 */
	private void showStarButton() {
		if (mFrwProp.getBoolean(FrwProp.FrwPropType.starFlag, false)) {
			starButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * showHelpButton.
	 */
	private void showHelpButton() {
		if (mFrwProp.getBoolean(FrwProp.FrwPropType.help, false)) {
			helpView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * showAddTextButton.
	 */
	private void showAddTextButton() {
		if (mFrwProp.getBoolean(FrwProp.FrwPropType.addTextFlag, false)) {
			addTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * showQuickMsgAddButton.
	 */
	private void showQuickMsgAddButton() {
		if (mFrwProp.getBoolean(FrwProp.FrwPropType.quickMsgAdd, false)) {
			addIconView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * showSearchButton.
	 */
	private void showSearchButton() {
		// Also decides how a later search click behaves, by storing searchPublish only when the
		// search icon is shown.
		if (mFrwProp.getBoolean(FrwProp.FrwPropType.searchImage, false)) {
			searchView.setVisibility(View.VISIBLE);
			// 是否跳转到搜索屏需要publish。否则直接拉起搜索屏。
			searchPublish = mFrwProp.getBoolean(
					FrwProp.FrwPropType.searchPublish, false);
		}
	}

	/**
	 * setUserNameTitle.
	 */
	private void setUserNameTitle() {
		// 添加备注名title的时候，需要在intent中传递过来user_name作为title。
		String userName = getFrwContext().getIntent() == null ? null : getFrwContext().getIntent()
				.getString("user_name");
		// Runs after setTitle, so a non-empty user_name overrides both the extra_type and prop
		// titles.
		if (!TextUtils.isEmpty(userName)) {
			titleView.setText(userName);
		}
	}

	/**
	 * hideBackButton.
	 */
	private void hideBackButton() {
		if (mFrwProp.getBoolean(FrwProp.FrwPropType.backHide, false)) {
			// INVISIBLE rather than GONE keeps the back button's space in the layout.
			returnView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * showSelectAddressButton.
	 */
	private void showSelectAddressButton() {
		if (mFrwProp.getBoolean(FrwProp.FrwPropType.selectShopAddress, false)) {
			selectAddressView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * showUploadAddressButton.
	 */
	private void showUploadAddressButton() {
		if (mFrwProp.getBoolean(FrwProp.FrwPropType.uploadShop, false)) {
			uploadAddressView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Compared against the props' tag in publishAddTextAction to choose which action the add-text
	 * button triggers.
	 */
	private static final String shopMapBarTag = "shop2mapbBar";
	private static final String couponBarTag = "couponbBar";
	/**
	 * False by default, so a search click opens the search screen directly unless the props asked
	 * for publishing.
	 */
	private boolean searchPublish;

	// 是否点击无店铺提交按钮。默认为false。
	private boolean noShopCommit;

	/**
	 * xUtils binds all these ids to this method; ids not listed fall to the default branch and do
	 * nothing.
	 */
	@OnClick({ R.id.itemReturn, R.id.itemSearch, R.id.itemAddIcon,
			R.id.itemFinish, R.id.itemAddText, R.id.itemStar,
			R.id.itemNextStep, R.id.itemHelp, R.id.itemUploadAddress,
			R.id.itemSelectAddress })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.itemReturn:
			getActivity().onBackPressed();
			break;
		case R.id.itemSearch:
			onSearchClick(v);
			break;
		case R.id.itemAddIcon:
			openQuickMsgDialog();
			break;
		case R.id.itemAddText:
			publishAddTextAction();
			break;
		case R.id.itemStar:
			publishToolbarClick(v);
			break;
		case R.id.itemFinish:
			publishFinishActions();
			break;
		case R.id.itemNextStep:
			publishCouponNext();
			break;
		case R.id.itemHelp:
			openHelpActivity();
			break;
		case R.id.itemUploadAddress:
			// 上传地址。
			ShopAddressHelper.publishUploadShopAddress(context);
			break;
		case R.id.itemSelectAddress:
			// 选择新地址。
			ShopAddressHelper.publishGetShopAddress(context);
			break;
		default:
			break;
		}
	}

	private void publishCouponNext() {
		CouponHelper.publishCouponNextAction(context);
	}

	/**
	 * Each flag is checked on its own, so one click can publish several actions, e.g. couponShop
	 * and couponCommit both true publishes two. noShopCommit comes from a notifyToolbarNoShop
	 * message, not from the props.
	 */
	private void publishFinishActions() {
		// 分组编辑。
		if (mFrwProp.getBoolean(FrwProp.FrwPropType.commodityCategory, false)) {
			CommodityHelper.publishCategoryAction(context);
		}
		// 优惠券店铺。
		if (mFrwProp.getBoolean(FrwProp.FrwPropType.couponShop, false)) {
			CouponHelper.publishCouponShopAction(context);
		}
		// 优惠券提交。
		if (mFrwProp.getBoolean(FrwProp.FrwPropType.couponCommit, false)) {
			CouponHelper.publishCouponCommitAction(context);
		}
		// 无店铺选择优惠券提交。
		if (noShopCommit) {
			CouponHelper.publishNoShopCommit(context);
		}
	}

	private void openHelpActivity() {
		// Forwards extraType so the help screen receives the same extra the toolbar got.
		Intent intent = new FrwIntent.Builder(
				context, null).setInt("extra_type", extraType)
				.build();
		ActivityUtils.startSimpleActivity(context,
				ActivityUtils.FrwBusType.raw_slidr_report_summary_help, null,
				intent);
	}

	private void publishToolbarClick(View v) {
		// Sends the clicked view's id so subscribers can tell the star click from a search click,
		// which both go through here.
		CustomerHelper.publishToolbarClickAction(getFrwContext(),
				v.getId());
	}

	/**
	 * publish add text action, chosen by the toolbar tag.
	 */
	private void publishAddTextAction() {
		LogUtils.d1("tag is %s", mFrwProp
				.getTag());
		String tag = mFrwProp.getTag();
		// Any tag other than these two makes the add-text click do nothing.
		if (TextUtils.equals(tag, shopMapBarTag)) {
			ShopAddressHelper.publishEnterToUploadShopAddress(context);
		} else if (TextUtils.equals(tag, couponBarTag)) {
			ActivityUtils
					.startSlidrContactActivity(
							context,
							ActivityUtils.FrwBusType.raw_slidr_plugin_coupon_create,
							null, null);
		}
	}

	private void openQuickMsgDialog() {
		// Request code 2 is used here, but onActivityResult only looks at the result code.
		ActivityUtils.startDialogActivityForResult(getActivity(), this,
				FrwBusType.raw_dialog_quick_msg_more_add, null, null, 2);
	}

	/**
	 * 根据模板toolbar层传递的消息来判断是直接拉起搜索页面，还是publish通知进行相应的操作。
	 */
	private void onSearchClick(View v) {
		// When searchPublish is true the search is left to whoever subscribes to the toolbar
		// click.
		if (searchPublish) {
			publishToolbarClick(v);
		} else {
			ActivityUtils.startSlidrSearchActivity(context,
					FrwBusType.raw_slidr_plugin_order_search, null, null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 在onCreate中订阅，在onDestroy中取消订阅。
		actionSubscriber.subsribe(getFrwContext());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the subscription started in onCreate, so no further messages reach this fragment's
		// views after it is destroyed.
		actionSubscriber.unsubscribe();
	}

	/**
	 * handleToolbarAction.
	 * 
	 * @param msg
	 *            OnToolbarAction
	 */
	private void handleToolbarAction(OnToolbarAction msg) {
		LogUtils.d(logTag, "msg=" + msg);
		// Messages without params, or whose tag does not convert to a CrmParamType, are ignored.
		if (msg.params == null) {
			return;
		}
		String tag = msg.params.getTag();
		CrmParamType type = FrwUtils
				.convertStringToEnum(CrmParamType.class, tag);
		if (type == null) {
			return;
		}
		switch (type) {
		case notifyCouponAddChanged:
			// The null check covers the case where the menu was never inflated and the view was
			// not injected.
			if (addTextView != null) {
				boolean enabled = msg.params.getBoolean(
						CrmParamType.enabled, false);
				addTextView.setVisibility(enabled ? View.VISIBLE
						: View.GONE);
			}
			break;
		case notifyToolbarTextColor:
			if (finishView != null) {
				boolean enabled = msg.params.getBoolean(
						CrmParamType.enabled, false);
				// Only the enabled state changes here; the finish button's visibility is left as
				// it is.
				finishView.setEnabled(enabled);
			}
			break;
		case notifyToolbarStarChanged:
			boolean starFlag = msg.params.getBoolean(CrmParamType.starFlag,
					false);
			starButton
					.setBackgroundResource(starFlag ? R.drawable.button_star_selector
							: R.drawable.button_nostar_selector);
			break;
		case notifyToolbarTitle:
			// Both title cases replace whatever title setTitle or setUserNameTitle chose.
			String newTitle = msg.params.getString(CrmParamType.newTitle);
			titleView.setText(newTitle);
			break;
		case notifyToolbarRemarkName:
			String remark = msg.params.getString(CrmParamType.chatRemarkName);
			titleView.setText(remark);
			break;
		case notifyToolbarNoShop:
			if (nextStepView != null && finishView != null) {
				// The stored flag is read later by publishFinishActions. Only a true value swaps
				// next step for finish; false leaves both views as they are.
				noShopCommit = msg.params.getBoolean(
						CrmParamType.isNoShopCommit, false);
				if (noShopCommit) {
					nextStepView.setVisibility(View.GONE);
					finishView.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Forwards each published message to handleToolbarAction on this fragment.
	 */
	private final Subscribe<OnToolbarAction> actionSubscriber = new Subscribe<OnToolbarAction>() {
		@Override
		public final void onPublish(OnToolbarAction msg) {
			OnToolbarAction msgBody = msg;
			handleToolbarAction(msgBody);
		}
	};

	/**
	 * 返回成功时通知更新快捷回复记录。
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d1("resultCode is %s", resultCode);
		// Any request that returns RESULT_OK triggers the quick message record refresh; other
		// results are ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			ZhiDaHelper.publishSimpleGlobalAction(context,
					CrmParamType.notifyUpdateQuickMsgRecord);
			break;
		default:
			break;
		}
	}
}
