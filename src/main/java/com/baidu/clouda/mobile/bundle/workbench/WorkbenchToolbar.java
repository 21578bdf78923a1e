/*
 * Builds the workbench title bar. It inflates the toolbar and main-menu layouts, binds views by
 * annotation, and fills the title, status and logo from the current ZhiDa entity loaded on a
 * background task. Global messages trigger reloads, red-point refreshes or segment selection.
 * Toolbar messages swap visibility among the left, title and center areas, and checking a segment
 * button publishes the chosen chat fragment tag. onCreate subscribes through the context field
 * that buildSelfContent assigns, so that field must already be set when onCreate runs.
 */
package com.baidu.clouda.mobile.bundle.workbench;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.component.popup.PopupLayout;
import com.baidu.clouda.mobile.component.popup.ScaleUpAnimator;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaList;
import com.baidu.clouda.mobile.framework.FrwActivity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.mdui.button.radiogroup.SegmentedGroup;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.template.TplEventHub.CrmParamType;
import com.baidu.clouda.mobile.template.TplEventHub.OnGlobalAction;
import com.baidu.clouda.mobile.template.TplEventHub.OnToolbarAction;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.AnimationWrapper;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.SysPropUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.litesuits.android.async.SimpleTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 工作台标题栏
 */
public class WorkbenchToolbar extends FrwFragment implements View.OnClickListener {
	
	/**
	 * Tag passed to LogUtils.d by both subscribers when they log each incoming message.
	 */
	final static String logTag = WorkbenchToolbar.class.getSimpleName();

	/**
	 * Fields marked ViewInject are filled by ViewUtils.inject in buildSelfContent, and the null
	 * checks before use cover views that are not found.
	 */
	@ViewInject(R.id.itemTitle)
	private TextView titleText; // 智搭标题
	
	@ViewInject(R.id.itemStatus)
	private TextView statusText; // 智搭状态
	
	@ViewInject(R.id.titleLayout)
	private ViewGroup titleLayout; // 智搭标题 & 状态
	
	@ViewInject(R.id.itemLogo)
	private ImageView logoView; // 智搭Logo
	
	@ViewInject(R.id.itemMask)
	private ImageView maskView; // 遮罩View
	
	@ViewInject(R.id.itemLeftContent)
	private RelativeLayout leftContent; // 左侧对齐布局
	
	@ViewInject(R.id.itemCenterContent)
	private RelativeLayout centerContent; // 中间对齐布局
	
	/**
	 * Package-visible; checkChatRadio selects it from messages and checkListener republishes the
	 * user's choice.
	 */
	@ViewInject(R.id.segmentGroup)
	SegmentedGroup segmentGroup; // 聊天记录&联系人分段按钮
	
	@ViewInject(R.id.itemSwitch)
	private View switchView; // 智搭切换View
	
	@ViewInject(R.id.itemSetting)
	private View settingView; // 设置View
	
	/**
	 * Shown or hidden from the flag read through SysPropUtils.getRedPointShowed.
	 */
	@ViewInject(R.id.flagRedPoint)
	View redPointView; // 红点
	
	private View mainMenuView;
	private ViewStub popupStub;
	/**
	 * Inflated lazily from popupStub the first time showPopup runs, then reused.
	 */
	private PopupLayout popupLayout; // 智搭切换列表
	private ZhiDaListFragment zhiDaListFragment; // 智搭列表内容
	
	private SimpleZhiDaEntity zhiDaEntity; // 当前智搭
	private SimpleZhiDaList zhiDaList; // 切换智搭列表
	Context context;
	/**
	 * Reapplied on all four sides after the status background is set, because setting a background
	 * drawable can replace a view's padding.
	 */
	private int statusPadding = 0; // 智搭状态文字内边距
	/**
	 * Used as the title's max width when the switch view is hidden; multiTitleMaxWidth applies
	 * when it is visible.
	 */
	private int singleTitleMaxWidth;
	private int multiTitleMaxWidth; 
	
	/**
	 * RGB_565 drops alpha and uses half the memory of ARGB_8888. Not resetting the view keeps the
	 * previous logo visible while a new one loads. (UIL 1.8.6 has no considerExifParams.)
	 */
	private DisplayImageOptions logoOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.resetViewBeforeLoading(false)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	@Override
	@SuppressLint("InflateParams")
	public void buildSelfContent() {
		context = getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// 界面初始化
		mFragmentView = inflater.inflate(R.layout.fragment_toolbar, null);
		// Must follow the inflate, since injection looks up the annotated ids inside the given
		// view.
		ViewUtils.inject(this, mFragmentView);
		statusPadding = context.getResources().getDimensionPixelSize(R.dimen.new_zhida_item_status_padding);
		multiTitleMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.toolbar_title_multi_max_width);
		singleTitleMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.toolbar_title_single_max_width);
		
		// The popup stub belongs to the host activity's layout rather than this fragment's, so it
		// is looked up through the activity.
		Activity activity = (Activity) context;
		if (activity != null) {
			popupStub = (ViewStub) activity.findViewById(R.id.popupLayout);
		}
		
		if (mFragmentView != null && mFrwProp != null) {
			// With a non-null root the menu layout is attached as a child of mFragmentView and the
			// root is returned, so the second inject finds the menu's views, such as segmentGroup.
			mainMenuView = inflater.inflate(R.layout.fragment_main_menu, (ViewGroup) mFragmentView);
			ViewUtils.inject(this, mainMenuView);
			
			// The segment listener is attached only when the main menu was inflated.
			segmentGroup.setOnCheckedChangeListener(checkListener);
		}
		
		// 获取Intent中传递的初始化参数
		Intent intent = getFrwContext().getIntent().getIntentSrc();
		// A list from extra_list stops the later list lookup in loadZhiDaInfo, while an entity
		// from extra_data is replaced once that method's background step runs.
		if (intent != null) {
			if (intent.hasExtra("extra_list")) {
				zhiDaList = intent.getParcelableExtra("extra_list");
			}
			
			if (intent.hasExtra("extra_data")) {
				zhiDaEntity = intent.getParcelableExtra("extra_data");
			}
		}
		
		if (redPointView != null) {
			boolean redPointShowed = SysPropUtils.getRedPointShowed(getContext());
			redPointView.setVisibility(redPointShowed ? View.VISIBLE : View.GONE);
		}
		
		// The first load is marked as initial so the list may be fetched and the switch view
		// sized.
		loadZhiDaInfo(true);
	}

	/**
	 * Reads the same two extras as buildSelfContent into zhiDaList and zhiDaEntity.
	 */
	private void loadIntentExtras() {
		// 获取Intent中传递的初始化参数
		Intent intent = getFrwContext().getIntent().getIntentSrc();
		if (intent != null) {
			if (intent.hasExtra("extra_list")) {
				zhiDaList = intent.getParcelableExtra("extra_list");
			}
			
			if (intent.hasExtra("extra_data")) {
				zhiDaEntity = intent.getParcelableExtra("extra_data");
			}
		}
	}
	
	/**
	 * 加载智搭信息
	 * @param inInit true -- 是否为初始化状态
	 */
	private void loadZhiDaInfo(final boolean inInit) {
		// The background step fetches data into fields, and onPostExecute then pushes those fields
		// into the views.
		new SimpleTask() {
			
			@Override
			protected Object doInBackground() {
				zhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
				
				// The list is fetched only on the initial load and only when no list arrived
				// through the intent.
				if (inInit && zhiDaList == null) {
					zhiDaList = ZhiDaHelper.findSimpleZhiDaList(context);
				}
				
				// Logs the list total, or 0 when no list exists.
				LogUtils.d1("inInit=" + inInit + ",mZhiDaEntity=" + zhiDaEntity + ",mZhiDaList=" + (zhiDaList != null ? zhiDaList.total : 0));
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// The titleText check also guards the statusText calls that follow.
				if (titleText != null) {
					titleText.setText(ZhiDaHelper.getZhiDaTitle(context, zhiDaEntity));
					statusText.setText(ZhiDaHelper.getZhiDaStatus(context, zhiDaEntity));
					statusText.setBackgroundResource(ZhiDaHelper.getZhiDaStatusBackground(context, zhiDaEntity));
					statusText.setCompoundDrawablesWithIntrinsicBounds(ZhiDaHelper.getZhiDaStatusDrawableLeft(context, zhiDaEntity), null, null, null);
					statusText.setPadding(statusPadding, statusPadding, statusPadding, statusPadding);
				}
				
				if (logoView != null) {
					ImageHelper.getImageLoader().displayImage(ZhiDaHelper.getZhiDaLogo(zhiDaEntity), logoView, logoOptions);
				}
				
				// Switch visibility is recomputed only on the initial load. For example, a total
				// of 3 shows the switch and uses multiTitleMaxWidth, while a total of 1 or a null
				// list hides it and uses singleTitleMaxWidth.
				if (inInit && switchView != null) {
					boolean isVisible = zhiDaList != null && zhiDaList.total > 1;
					switchView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
					titleText.setMaxWidth(isVisible ? multiTitleMaxWidth : singleTitleMaxWidth);
				}
			}
		}.execute();
	}
	
	private void refreshRedPoint() {
		if (redPointView != null) {
			boolean redPointShowed = SysPropUtils.getRedPointShowed(getContext());
			redPointView.setVisibility(redPointShowed ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * Same visibility update as refreshRedPoint but logs the flag first; the global subscriber
	 * calls this one.
	 */
	private void refreshRedPointLogged() {
		boolean redPointShowed = SysPropUtils.getRedPointShowed(getContext());
		LogUtils.d1("redPointShowed=" + redPointShowed);
		
		if (redPointView != null) {
			redPointView.setVisibility(redPointShowed ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * 设置Checked(选中)工作区区块
	 * @param prop 属性值
	 */
	private void checkChatRadio(FrwProp prop) {
		// Only chatrecord_tag changes the selection. Checking a button that is not yet checked
		// fires checkListener, which republishes the tag.
		String tag = prop.getString(TplEventHub.CrmParamType.chatFragmentTag);
		if ("chatrecord_tag".equals(tag)) { // 选中聊天记录
			segmentGroup.check(R.id.radioButton1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Global messages are received through the application context and toolbar messages
		// through the framework context.
		globalSubscriber.subsribe(context.getApplicationContext());
		toolbarSubscriber.subsribe(getFrwContext());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Unsubscribes both channels so no message reaches this fragment after destruction.
		toolbarSubscriber.unsubscribe();
		globalSubscriber.unsubscribe();
	}

	/**
	 * ViewUtils.inject binds this handler to the switch and setting views.
	 */
	@OnClick({R.id.itemSwitch, R.id.itemSetting})
	@Override
	public void onClick(View in) {
		switch (in.getId()) {
			case R.id.itemSwitch:
				openZhiDaList();
				break;
			case R.id.itemSetting:
				openSettings();
				break;
		}
	}

	/**
	 * 打开智搭列表
	 */
	private void openZhiDaList() {
		ActivityUtils.startSlidrActivity(context, ActivityUtils.FrwBusType.raw_slidr_zhida_list, null, null);
	}
	
	/**
	 * 打开设置菜单
	 */
	private void openSettings() {
		ActivityUtils.openSettingMenu(getActivity());
	}

	/**
	 * 显示智搭列表弹出窗口
	 */
	private void showPopup() {
		// Inflating a ViewStub replaces it in the hierarchy, so the resulting layout is kept and
		// the stub is inflated at most once.
		if (popupStub != null && popupLayout == null) {
			popupLayout = (PopupLayout) popupStub.inflate();
		}
		
		if (popupLayout != null && !popupLayout.isShowing()) {
			// The scale-up animation is anchored on the switch view, whose arrow is then rotated
			// upward.
			ScaleUpAnimator animator = new ScaleUpAnimator(switchView, popupLayout);
			popupLayout.setPopupAnimator(animator);
			popupLayout.setOnPopupListener(popupListener);
			popupLayout.popup();
			
			rotateSwitchArrow(true);
		}
	}
	
	/**
	 * 改变智搭切换箭头的指向
	 * @param up true -- 向上
	 */
	private void rotateSwitchArrow(boolean up) {
		AnimationWrapper.startRotate90Anim(switchView, up, null);
	}

	private ZhiDaListFragment getZhiDaListFragment() {
		return zhiDaListFragment;
	}
	
	/**
	 * The message tag is mapped to a CrmParamType, and tags that do not convert give null and are
	 * ignored.
	 */
	private final Subscribe<OnGlobalAction> globalSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {
		
		@Override
		public void onPublish(final OnGlobalAction msg) {
			LogUtils.d(logTag, "msg=" + msg);
			if (msg.params != null) {
				CrmParamType type = FrwUtils.convertStringToEnum(CrmParamType.class, msg.params.getTag());
				if (type != null) {
					switch (type) {
						case notifyZhiDaData:
							loadZhiDaInfo(false);
							break;
							
						// This reload is posted to the UI thread of the hosting activity, whereas
						// notifyZhiDaData reloads directly on the delivering thread.
						case notifyZhiDaInfoChanged: {
							if (context != null && (context instanceof Activity)) {
								((Activity) context).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										loadZhiDaInfo(false);
									}
									
								});
							}
						}
						break;
							
						case notifyRedPointChanged:
							refreshRedPointLogged();
							break;
							
						case notifyRadioBtnCheck:
							checkChatRadio(msg.params);
							break;
							
						default:
							break;
					}
				}
			}
		}
	};
	
	// 监听不同的消息类型, 进行区别处理
	private final Subscribe<OnToolbarAction> toolbarSubscriber = new Subscribe<TplEventHub.OnToolbarAction>() {

		// Handles toolbar layout messages by changing visibility only, using INVISIBLE so hidden
		// areas keep their space.
		@Override
		public void onPublish(final OnToolbarAction msg) {
			LogUtils.d(logTag, "msg=" + msg);
			if (msg.params != null) {
				CrmParamType type = FrwUtils.convertStringToEnum(CrmParamType.class, msg.params.getTag());
				if (type != null) {
					switch (type) {
					// With logoAndTitleHide true, the left and title areas become invisible; with
					// false they are shown. In both cases the center area is hidden.
					case notifyToolbarTitle: // Logo & 标题一起折叠, 中间布局隐藏
						boolean isLogoAndTitleHide = msg.params.getBoolean(
								CrmParamType.logoAndTitleHide, false);
						leftContent
								.setVisibility(isLogoAndTitleHide ? View.INVISIBLE
										: View.VISIBLE);
						titleLayout
								.setVisibility(isLogoAndTitleHide ? View.INVISIBLE
										: View.VISIBLE);
						centerContent
								.setVisibility(View.INVISIBLE);
						break;

					// With logoAndRadioButtonShow true, the left and center areas show and the
					// title hides; with false the title shows and the other two hide.
					case notifyRadioBtnShow:
						// 切换 Logo & 分段按钮与标题的显示
						boolean isLogoAndRadioBtnShow = msg.params.getBoolean(
								CrmParamType.logoAndRadioButtonShow, false);
						leftContent
								.setVisibility(isLogoAndRadioBtnShow ? View.VISIBLE
										: View.INVISIBLE);
						titleLayout
								.setVisibility(isLogoAndRadioBtnShow ? View.INVISIBLE
										: View.VISIBLE);
						centerContent
								.setVisibility(isLogoAndRadioBtnShow ? View.VISIBLE
										: View.INVISIBLE);
						break;

					default:
						break;
					}
				}
			}
		}

	};
	
	// 监听RadioGroup点击, 发布选中的Fragment标签
	private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
		
		// Maps the two segment buttons to their chat fragment tags, and any other id publishes
		// nothing.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId) {
			case R.id.radioButton1: // 聊天记录
				publishChatFragmentTag("chatrecord_tag");
				break;
			case R.id.radioButton2: // 联系人
				publishChatFragmentTag("chatcontact_tag");
				break;
			}
		}
		
	};
	
	private PopupLayout.OnPopupListener popupListener = new PopupLayout.OnPopupListener() {
		
		@Override
		public void onStatusChanged(PopupLayout.PopupStatus status) {
		}

		@Override
		public void onFillContent(ViewGroup contentView) {
			// Adds zhiDaListFragment into the popup content container and disables the setting
			// view while the list is open.
			FrwUtils.addFragment((FrwActivity) context, contentView.getId(), zhiDaListFragment, null);
			setSettingEnabled(false);
		}

		@Override
		public void onClearContent(ViewGroup contentView) {
			// Removes the list fragment and re-enables the setting view, undoing onFillContent.
			FrwUtils.removeFragment((FrwActivity) context, zhiDaListFragment);
			setSettingEnabled(true);
		}
		
	};
	
	private void publishChatFragmentTag(String tag) {
		// Publishes notifyChatWrapper on the global channel, carrying the tag under
		// chatFragmentTag.
		OnGlobalAction msg = new OnGlobalAction(context);
		msg.params = new FrwProp.Builder().setTag(CrmParamType.notifyChatWrapper)
				.setString(CrmParamType.chatFragmentTag, tag).build();
		msg.publish();
	}
	
	private void setSettingEnabled(boolean t) {
		if (settingView != null) {
			settingView.setEnabled(t);
		}
	}
	
	@Override
	public boolean onBackPressed(FrwProp prop) {
		// While the popup is showing, the back press is always consumed. It is dismissed, and the
		// arrow turned back down, only when isShowed is also true.
		if (popupLayout != null && popupLayout.isShowing()) {
			if (popupLayout.isShowed()) {
				popupLayout.dismiss();
				rotateSwitchArrow(false);
			}
			
			return true;
		}
		
		return false;
	}

}
