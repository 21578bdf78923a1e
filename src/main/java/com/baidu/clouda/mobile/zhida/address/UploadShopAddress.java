/*
 * Runs a form screen that creates a new shop address record or edits an existing one: name, city
 * area, detail address, phone, photo and map coordinates. The form is pre-filled from
 * ShopAddressHelper when the launch extras set "update". shopEntity is the state that all the
 * steps share. The photo upload writes spImg, which is later replaced by a short link. The map
 * result writes pointX and pointY. The submit check copies the card text into the entity, and
 * uploadAddress then sends it under the create or update flow id. A toolbar submit and network
 * changes arrive through two event-bus subscribers, which are registered in onCreate and released
 * in onDestroy together with the geocoder.
 */
package com.baidu.clouda.mobile.zhida.address;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.imbclient.utils.ShortUrlHandler;
import com.baidu.android.imbclient.utils.ShortUrlHandler.ShortUrlResponseListener;
import com.baidu.clouda.mobile.bundle.commodity.CommodityPictureUpload.IPictureUploadCallback;
import com.baidu.clouda.mobile.bundle.commodity.PictureUploadTask;
import com.baidu.clouda.mobile.bundle.shop2map.ShopToMapListEntity;
import com.baidu.clouda.mobile.bundle.shop2map.ShopToMapListEntity.ShopToMapEntity;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataManager.DataError;
import com.baidu.clouda.mobile.manager.data.DataManager.OnLoadDataListener;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.mdui.widget.WarringDialog;
import com.baidu.clouda.mobile.mdui.widget.progress.RotateProgress;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.template.TplEventHub.CrmParamType;
import com.baidu.clouda.mobile.template.TplEventHub.OnGlobalAction;
import com.baidu.clouda.mobile.template.TplEventHub.OnNetworkAction;
import com.baidu.clouda.mobile.template.TplEventHub.OnToolbarAction;
import com.baidu.clouda.mobile.template.activity.TplSlidrActivity;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.SnackbarUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.baidu.clouda.mobile.zhida.address.edit.AddressCard;
import com.baidu.clouda.mobile.zhida.address.edit.NameCard;
import com.baidu.clouda.mobile.zhida.address.edit.ShopImageCard;
import com.baidu.clouda.mobile.zhida.address.edit.TelCard;
import com.baidu.clouda.mobile.zhida.address.utils.ParseAreaCodeAsyncTask;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 门店数据上传,门店地址信息一起提交到服务端
 */
public class UploadShopAddress extends TplSlidrActivity implements
		OnGetGeoCoderResultListener {
	private static final String LOG_TAG = UploadShopAddress.class
			.getSimpleName();
	/**
	 * Flow ids that uploadAddress hands to DataManager; loadDataListener switches on them to tell
	 * a create reply from an update reply.
	 */
	private static final int LOAD_CREATE_SHOP_ADDRESS = 1;
	private static final int LOAD_UPLOAD_SHOP_ADDRESS = 2;
	private static final int MAX_WORD_NUMBER = 25;// 门店名称输入框字数限制
	@ViewInject(R.id.nameEdit)
	private NameCard nameCard;
	@ViewInject(R.id.addressSpecEdit)
	private AddressCard addressCard;
	@ViewInject(R.id.telEdit)
	private TelCard telCard;
	@ViewInject(R.id.cardPicture)
	private ShopImageCard shopImageCard;
	@ViewInject(R.id.netError)
	private View netErrorView = null;
	private Context context;
	/**
	 * Reused for two cards: it is built for the name card and then reassigned for the tel card,
	 * each after the previous card has received it through updateData.
	 */
	private CardEntity cardEntity;

	/**
	 * The entity that is finally sent. Card text, the uploaded image URL, map coordinates and the
	 * area codes from updateCityAreaCode are all written into this one object.
	 */
	private ShopToMapListEntity.ShopToMapEntity shopEntity;
	/**
	 * In update mode this refers to the same object as shopEntity; in create mode it stays null.
	 */
	private ShopToMapListEntity.ShopToMapEntity originalEntity;// 未修改之前门店原始数据
	private ImageView pictureView;
	private GeoCoder geoCoder = null; // 地理编码搜索模块
	/**
	 * Set by updateCityAreaCode and cleared when the map button geocodes. While it is true, stored
	 * coordinates are ignored and the typed address is geocoded again.
	 */
	private boolean cityAreaUpdated;// 城市地区标识
	private boolean updateMode = false;// 更新模式：true为更新已有门店
	/**
	 * Holds only the most recently shown waiting dialog, so hideWaitingDialog dismisses only that
	 * one.
	 */
	private WarringDialog waitingDialog;// 等待更新的对话框
	private WarringDialog confirmDialog = null;// 二次确认对话框

	/* 默认经纬度 */
	private String defaultLatitude = "39.915175";
	/**
	 * Fallback pair passed to enterMapActivity when geocoding yields no location; both must parse
	 * as doubles there.
	 */
	private String defaultLongitude = "116.403901";

	/**
	 * Builds the form. It decides create or update mode from the "update" extra, inflates the card
	 * container into downContent and injects the card fields. It then pre-fills the cards from
	 * shopEntity, wires the click and geocode listeners, starts area-code parsing and sets the
	 * network banner.
	 */
	@Override
	protected void buildSelfContent() {
		super.buildSelfContent();
		this.context = this;
		// A fresh empty entity for create mode. Update mode replaces it with the helper's entity,
		// so the pre-filled values and later edits land in the same object.
		this.shopEntity = new ShopToMapEntity();
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getBoolean("update")) {
			this.updateMode = true;
			this.shopEntity = ShopAddressHelper.getInstance(this.context)
					.getShopToMapEntity();
			this.originalEntity = this.shopEntity;
		} else {
			this.updateMode = false;
		}
		/*
		 * 构架门店卡片
		 */
		RelativeLayout shopRelativeLayout = (RelativeLayout) LayoutInflater
				.from(this.context).inflate(
						R.layout.widget_upload_shop_container, null);
		FrameLayout viewContent = (FrameLayout) this
				.findViewById(R.id.downContent);
		viewContent.addView(shopRelativeLayout, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		// Injection has to follow addView, because the annotated cards live inside the inflated
		// container; before this call nameCard and the other card fields are null.
		ViewUtils.inject(this, viewContent);
		/*
		 * 门店名称卡片
		 */
		this.cardEntity = new CardEntity(R.string.address_create_name_title,
				R.string.address_create_name_title_verfity_hint, 0);
		if (this.nameCard != null) {
			this.nameCard.updateData(this.cardEntity);
			this.nameCard.setMaxWordNumber(MAX_WORD_NUMBER);
			this.nameCard.setMainTitleRequestFocus();
		}
		if (!TextUtils.isEmpty(this.shopEntity.name)) {
			this.nameCard.updateContent(this.shopEntity.name);
		}
		/*
		 * 门店地址卡片（城市地区及详细地址）
		 */
		this.addressCard.findViewById(R.id.showMapEdit).setOnClickListener(
				clickListener);
		// Created once per screen and destroyed in onDestroy. Its geocode results come back to
		// this activity's onGetGeoCodeResult.
		this.geoCoder = GeoCoder.newInstance();
		this.geoCoder.setOnGetGeoCodeResultListener(this);
		if (updateMode) {
			// The wheel receives province, city and district joined by commas, for example
			// "P,C,D".
			this.addressCard.mCityAreaWheel.updateContent(this.shopEntity.province + "," + this.shopEntity.city + "," 
					+ this.shopEntity.district);
			this.addressCard.mDetailEdit.updateContent(this.shopEntity.address);
			this.addressCard.setShopMapCardEnterTitle(getString(R.string.address_mark_to_map_select));
		}
		/*
		 * 门店电话卡片
		 */
		this.cardEntity = new CardEntity(R.string.address_create_tel_title);
		if (this.telCard != null) {
			this.telCard.updateData(this.cardEntity);
			this.telCard.setInputType(InputType.TYPE_CLASS_NUMBER);
			this.telCard.setMainTitleRequestFocus();
		}
		if (!TextUtils.isEmpty(this.shopEntity.telephone)) {
			this.telCard.updateContent(this.shopEntity.telephone);
		}

		/*
		 * 门店照片卡片
		 */
		this.pictureView = (ImageView) this.shopImageCard
				.findViewById(R.id.select_img);
		this.pictureView.setOnClickListener(clickListener);
		if (!TextUtils.isEmpty(this.shopEntity.spImg)) {
			loadShopImage(this.shopEntity.spImg);
		}

		/* 更新Area Code数据 */
		new ParseAreaCodeAsyncTask(this.context, this.areaCodeListener)
				.execute();
		/* 网络状态检测 */
		this.attachSlidr(CommonUtils.isNetworkConnected(this.context));

	}

	/**
	 * Tpl Activity生命周期
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 注册网络状态广播监听 */
		this.networkSubscriber
				.subsribe(this.getApplicationContext());
		/* 消息总线订阅监听 */
		this.globalSubscriber
				.subsribe(this.getApplicationContext());
	}

	/**
	 * 更新模式下修改标题栏标题
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the update title is published again whenever the screen comes
		// back to the front.
		if (updateMode) {
			publishToolbarTitle(getFrwContext(),
					getString(R.string.update_shop_address_titlebar_title));
		}
	}

	/**
	 * 总线订阅者
	 */
	private final Subscribe<OnGlobalAction> globalSubscriber = new Subscribe<OnGlobalAction>() {
		@Override
		public void onPublish(
				final OnGlobalAction action) {
			// The param tag names the action, and only notifyUploadShopAddress is handled. Its
			// toolbarId int defaults to 0 and is only logged by validateAndUpload.
			if (null != action.params) {// 获取ToolBar加载的Button的id
				final CrmParamType toolbarId = FrwUtils
						.convertStringToEnum(CrmParamType.class, action.params
								.getTag());
				LogUtils.d1("toolbarId=" + toolbarId);
				if (null != toolbarId) {
					switch (toolbarId) {
					case notifyUploadShopAddress:
						UploadShopAddress.hideKeyboard(getWindow()
								.getDecorView());
						int id = action.params.getInt(
								CrmParamType.toolbarId, 0);
						/* 数据有效性验证与发送 */
						validateAndUpload(id);
						break;
					default:
						break;
					}
				}
			}

		}
	};

	private final Subscribe<OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
		@Override
		public void onPublish(
				final OnNetworkAction action) {
			// The view change goes through runOnUiThread, so the banner is touched on the main
			// thread whatever thread publishes the event.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					attachSlidr(action.isNetworkConnected);
				}
			});

		}
	};

	/**
	 * 界面点击监听事件
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select_img:// 门店照片选取
				/* 选取门店照片 */
				pickImage();
				break;
			case R.id.showMapEdit:// 进入地图设置门店标注位置
				hideKeyboard(v);
				// Opening the map needs a network connection plus the name, city area and detail
				// address. isDataValidated(false) checks only those three fields and copies
				// nothing into shopEntity.
				if (!CommonUtils.isNetworkConnected(context)) {
					SnackbarUtils.showToast(UploadShopAddress.this.context,
							R.string.workbench_net_error_prev);
					return;
				}
				int stringId = isDataValidated(false);
				if (stringId > 0) {
					SnackbarUtils.showToast(context, stringId);
					return;
				}
				// Stored coordinates are reused only when the city area is unchanged and at least
				// one of pointX and pointY is set. Otherwise the address is geocoded and the flag
				// is cleared, so the next click reuses the point the map screen returns.
				if ((!cityAreaUpdated)
						&& (!TextUtils.isEmpty(shopEntity.pointY)
								|| !TextUtils.isEmpty(shopEntity.pointX))) {
					enterMapActivity(shopEntity.pointX, shopEntity.pointY);
				} else {
					cityAreaUpdated = false;
					// The query uses the city name, plus the district name prepended to the detail
					// text. For example, district "D" and detail "Road 1" give the address "DRoad
					// 1"; with no district the detail text stands alone.
					geoCoder.geocode(new GeoCodeOption().city(
							addressCard.mCityAreaWheel.getCitySub().areaName)
							.address((addressCard.mCityAreaWheel.getRegionSub() != null
									? addressCard.mCityAreaWheel.getRegionSub().areaName : "") + 
									addressCard.getDetailAddress()));
				}
			default:
				break;
			}
		}
	};

	/**
	 * 监听远程服务加载数据
	 */
	private OnLoadDataListener loadDataListener = new OnLoadDataListener() {
		@Override
		public void onLoadDataComplete(int flowId, List<?> dataList) {
			// Any exception while reading the reply is logged, and the screen stays open with no
			// message.
			try {
				switch (flowId) {
				case LOAD_CREATE_SHOP_ADDRESS:
					ZhiDaEntity zhiDaEntity = (ZhiDaEntity) dataList.get(0);
					// For a create, an empty errorCode counts as success. Success tells listeners
					// to refresh through notifyPluginRefresh and then closes the screen.
					if (TextUtils.isEmpty(zhiDaEntity.errorCode)) {// 成功
						ToastUtils.showToast(context,
								getString(R.string.address_shop_add_win));
						publishUpdateShopAddressList(context);
						finish();
					} else {// 失败
						// One specific server code gets its own repeat message. Any other code
						// shows the generic failure text with errorMsg appended.
						if (zhiDaEntity.errorCode.equals("1002006")) {
							ToastUtils
									.showToast(
											context,
											getString(R.string.address_shop_add_win_fail_repeat));
						} else {
							ToastUtils.showToast(context,
									getString(R.string.address_shop_add_win_fail)
											+ zhiDaEntity.errorMsg);
						}

					}
					break;
				case LOAD_UPLOAD_SHOP_ADDRESS:
					ZhiDaEntity upZhiDaEntity = (ZhiDaEntity) dataList.get(0);
					// For an update, success means an errorCode of exactly "0", which is a
					// different rule from the create branch.
					if (upZhiDaEntity.errorCode.equals("0")) {// 更新成功
						ToastUtils.showToast(context,
								getString(R.string.address_shop_upload_win));
						publishUpdateShopAddressList(context);
						finish();
					} else {
						ToastUtils.showToast(context, getString(
								R.string.address_shop_upload_win_fail)
								+ upZhiDaEntity.errorMsg);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				LogUtils.e1("e=" + e);
			}
		}

		@Override
		public void onLoadDataError(int flowId, DataError error) {
			// Load errors are only printed; the user sees no message and the screen stays open.
			System.out.println("error=" + error.getErrorCode());
		}
	};
	/**
	 * 图片上传结果监听
	 */
	private IPictureUploadCallback pictureUploadCallback = new IPictureUploadCallback() {
		@Override
		public void onUploadSucceed(String filePath, String url) {
			LogUtils.d1("filePath=" + filePath);
			/* 保存并展示上传后的门店照片 */
			if (null != shopEntity) {
				shopEntity.spImg = url;
				loadShopImage(shopEntity.spImg);
			}
			shortenUrl(url);
		}

		@Override
		public void onUploadProgress(int progress) {
		}

		@Override
		public void onFileNotExist(String filePath) {
		}

		@Override
		public void onUploadFailed(String filePath) {
			hideWaitingDialog();
			ToastUtils.showToast(context,
					R.string.address_shop_picture_uploading_fail);
		}
	};

	/**
	 * 图片短链接上传结果监听
	 */
	private ShortUrlResponseListener shortUrlListener = new ShortUrlResponseListener() {
		@Override
		public void getShortUrlStrart() {
			hideWaitingDialog();
		}

		@Override
		public void getShortUrlError() {
			hideWaitingDialog();
		}

		@Override
		public void getShortUrlFinish(ShortUrlHandler.Response response) {
			// When the response is null, spImg keeps the full upload URL.
			if ((null != shopEntity) 
					&& (response != null)) {
				shopEntity.spImg = response.tinyurl;
				}
				hideWaitingDialog();
		}
	};

	// 地区编码解析进度
	ParseAreaCodeAsyncTask.ParseAreaCodeListener areaCodeListener = new ParseAreaCodeAsyncTask.ParseAreaCodeListener() {

		@Override
		public void onPreExecute() {
			// The dialog is non-cancelable, so the form is blocked until parsing reports
			// completion.
			showWaitingDialog(context,
					getString(R.string.address_parse_loading_tips), false);
		}

		@Override
		public void onPostExecute() {
			hideWaitingDialog();
		}

	};

	/**
	 * 加载并展示门店照片
	 */
	private void loadShopImage(final String imageUrl) {
		// Loads through the shared image loader with no target view and sets the bitmap as
		// pictureView's background when done. A failure hides the waiting dialog and shows the
		// upload-failure toast, including for pre-filled images in update mode.
		ImageHelper.getImageLoader().loadImage(imageUrl, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				hideWaitingDialog();
				ToastUtils.showToast(context,
						R.string.address_shop_picture_uploading_fail);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				pictureView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	private void refreshNetworkState() {
		this.attachSlidr(CommonUtils.isNetworkConnected(this.context));
	}

	/**
	 * Only toggles netErrorView: it is visible while offline and gone while connected.
	 */
	private void attachSlidr(final boolean isNetworkConnected) {
		if (this.netErrorView != null) {
			this.netErrorView.setVisibility(isNetworkConnected ? View.GONE
					: View.VISIBLE);
		}
	}

	/**
	 * 自定义Layout展示资源id
	 */
	@Override
	protected int defaultUiId() {
		return R.raw.raw_map_upload_shop;
	}

	/**
	 * 选取门店照片
	 */
	private void pickImage() {
		Intent intent;
		// Below API 19 a generic openable image chooser is used; from API 19 the picker opens on
		// external MediaStore images.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		}
		// Request code 101 is the one onActivityResult matches for the photo result.
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		LogUtils.d2(LOG_TAG, "requestCode=" + requestCode
				+ ",resultCode=" + resultCode);
		switch (requestCode) {
		/* 选取门店照片 */
		case 101:
			if (resultCode == RESULT_OK) {
				// With a null default, an unknown URI scheme or an empty cursor gives null, and
				// then nothing happens and no dialog is shown.
				String imagePath = getPathFromIntent(data, null);
				// An oversized file is rejected before any upload starts; a file that does not
				// exist passes this check.
				if (null != imagePath && isLargeFile(imagePath)) {
					hideWaitingDialog();
					ToastUtils.showToast(this.context,
							R.string.address_shop_picture_size_error);
				} else {
					if (null != imagePath) {
						// onActivityResult runs on the main thread, where runOnUiThread runs the
						// action at once. The dialog is therefore up before the network check and
						// is hidden again when offline.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showWaitingDialog(
										context,
										getString(R.string.transition_loading_tips),
										false);
							}
						});
						if (CommonUtils.isNetworkConnected(this.context)) {
							uploadPicture(imagePath);
						} else {
							hideWaitingDialog();
							ToastUtils.showToast(this.context,
									R.string.network_invalid_retry_later);
						}
					}
				}
			}
			break;
		/*
		 * 地图页面返回结果
		 */
		case ADDRESSLACTION:
			// A cancelled map screen or a missing result intent leaves the earlier coordinates
			// untouched.
			if ((resultCode == RESULT_OK) && (data != null)) {
				this.addressCard
						.setShopMapCardEnterTitle(getString(R.string.address_mark_to_map_select));
				// The %.6f format with Locale.US keeps a dot separator and six decimals; for
				// example 31.2345678 becomes "31.234568", and a missing extra becomes "0.000000".
				String latitude = String.format(Locale.US, "%.6f",
						data.getDoubleExtra("latitude", 0.0));
				String longitude = String.format(Locale.US, "%.6f",
						data.getDoubleExtra("longitude", 0.0));
				// pointX holds the latitude and pointY the longitude, which is the order
				// enterMapActivity takes them back in.
				this.shopEntity.pointX = latitude;
				this.shopEntity.pointY = longitude;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判定选取的照片是否过大
	 */
	private static boolean isLargeFile(final String pathname) {
		File file = new File(pathname);
		if (file.exists() && file.isFile()) {
			// The limit is 2000 * 1024 = 2,048,000 bytes; for example, a 2,100,000-byte file
			// counts as large.
			return file.length() > 2000 * 1024;
		}
		return false;
	}

	/**
	 * 销毁之前去注册总线订阅者
	 */
	@Override
	public void onDestroy() {
		// The bus subscribers are released and the geocoder destroyed before the activity's own
		// teardown.
		this.networkSubscriber.unsubscribe();
		this.globalSubscriber.unsubscribe();
		this.geoCoder.destroy();
		super.onDestroy();
	}

	/**
	 * 数据有效性验证与发送
	 *
	 */
	private void validateAndUpload(final int id) {
		int stringId = 0;
		LogUtils.d1("toolbarId=" + id);
		// The submit check also copies the card text into shopEntity when it passes, so the entity
		// that is sent carries the latest name, address and phone.
		stringId = isDataValidated(true);
		if (stringId > 0) {
			SnackbarUtils.showToast(context, stringId);
		} else {
			uploadShopInfo(this.shopEntity);
		}

	}

	/**
	 * 上传门店信息
	 */
	public void uploadShopInfo(final ShopToMapEntity shopToMapEntity) {
		if (CommonUtils.isNetworkConnected(this.context)) {
			// appId is filled from the current ZhiDa entity right before sending; no earlier step
			// sets it.
			shopToMapEntity.appId = ZhiDaHelper.getZhiDaId(ZhiDaHelper
					.getCurrentZhiDaEntity(this.context));
			uploadAddress(shopToMapEntity, updateMode);
		} else {
			SnackbarUtils.showToast(this.context,
					R.string.workbench_net_error_prev);
		}
	}

	/**
	 * 根据经纬度调起地图
	 */
	public void enterMapActivity(String lat, String lng) {
		// 快速点击过滤
		if (WidgetUtils.isFastClick()) {
			return;
		}
		// Coordinates travel as doubles under "x" (latitude) and "y" (longitude). The map's reply
		// comes back through onActivityResult under ADDRESSLACTION.
		Intent intent = new Intent();
		intent.setClass(this.context, ShopAddressMap.class);
		intent.putExtra("x", Double.parseDouble(lat));
		intent.putExtra("y", Double.parseDouble(lng));
		startActivityForResult(intent, ADDRESSLACTION);
	}

	/**
	 * 检测用户是否已完全填写信息
	 * 
	 * @param isCheckAll
	 *            true需要检测图片以及通话信息
	 */
	public int isDataValidated(final boolean isCheckAll) {
		// Checks the fields in a fixed order and returns the message id of the first one that
		// fails, or 0 when all pass. The order is name, city area and detail address; with
		// isCheckAll it continues with telephone, photo URL and both coordinates.
		int stringId = 0;
		if (TextUtils.isEmpty(this.nameCard.getContent())) {
			stringId = R.string.address_create_name_title_null;
		} else if (TextUtils.isEmpty(addressCard.mCityAreaWheel.getContent())) {
			stringId = R.string.address_cityarea_name_title_null;
		} else if (TextUtils.isEmpty(addressCard
				.getContent(R.id.detailEdit))) {
			stringId = R.string.address_cityarea_detail_title_null;
		} else if (isCheckAll) {
			if (TextUtils.isEmpty(this.telCard.getContent())) {
				stringId = R.string.address_create_tel_title_null;
			} else if (TextUtils.isEmpty(this.shopEntity.spImg)) {
				stringId = R.string.address_shop_picture_sub_null;
			} else if (TextUtils.isEmpty(this.shopEntity.pointX)
					|| TextUtils.isEmpty(this.shopEntity.pointY)) {
				stringId = R.string.address_shop_latlng_sub_null;
			}
		}
		// Card contents are copied into shopEntity only on the submit check, when every checked
		// field passes. Both addressStreet and address take the detail text. The map-button
		// check with isCheckAll false copies nothing.
		if (0 == stringId && isCheckAll) {
			this.shopEntity.name = this.nameCard.getContent();
			this.shopEntity.addressStreet = this.addressCard
					.getContent(R.id.detailEdit);
			this.shopEntity.address = this.addressCard
					.getContent(R.id.detailEdit);
			this.shopEntity.telephone = this.telCard.getContent();
		}
		return stringId;
	}

	/**
	 * 向远程服务发送数据
	 */
	public void uploadAddress(final ShopToMapEntity shopToMapEntity,
			final boolean isUpdate) {
		// ShopAddressHelper builds the request with loadDataListener attached, so the reply
		// arrives there under the flow id chosen below.
		DataParam dataParam = ShopAddressHelper.buildCreateShopAddressParam(
				context, shopToMapEntity, loadDataListener, isUpdate);
		int flowId;
		if (isUpdate) {
			flowId = LOAD_UPLOAD_SHOP_ADDRESS;
		} else {
			flowId = LOAD_CREATE_SHOP_ADDRESS;
		}
		DataManager.newInstance(this).loadData(flowId, dataParam, 2);
	}

	private String getPathFromIntent(final Intent intent, String defaultRet) {
		String ret;
		Context context = this.context;
		// Returns defaultRet when there is no context, no intent or no data URI.
		if (null == context || null == intent || null == intent.getData()) {
			return defaultRet;
		}
		Uri uri = intent.getData();
		// For a content URI, the file path is read from the MediaStore DATA column of the first
		// row. The cursor is closed whether or not a row was found.
		if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri,
					filePathColumn, null, null, null);
			if (null != cursor && cursor.moveToNext()) {
				int columnIndex = cursor
						.getColumnIndex(filePathColumn[0]);
				defaultRet = cursor.getString(columnIndex);
			}
			if (null != cursor) {
				try {
					cursor.close();
				} catch (Exception e) {
					LogUtils.e1("onActivityResult", e);
				}
			}
			ret = defaultRet;
		} else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
			ret = Uri.decode(uri.getEncodedPath());
		} else {
			ret = defaultRet;
		}
		return ret;
	}

	/**
	 * 上传图片
	 */
	private void uploadPicture(final String imagePath) {
		// Results come back to pictureUploadCallback, which carries on to image display and URL
		// shortening.
		new PictureUploadTask(this.context, imagePath,
				this.pictureUploadCallback).execute();
	}

	/**
	 * 获取短url
	 */
	private void shortenUrl(final String imageUrl) {
		// The reply goes to shortUrlListener, which may overwrite spImg with the short link.
		ShortUrlHandler.send(this.context,
				new ShortUrlHandler.Request(imageUrl), this.shortUrlListener);
	}

	/**
	 * 逆编译经纬度回调
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

	}

	/**
	 * 正编译地址回调
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A found location opens the map at that point. Otherwise a toast is shown and the map
		// opens at the default coordinates, so the map screen always opens after a geocode reply.
		if ((null != result) && (result.getLocation() != null)) {
			enterMapActivity(String.valueOf(result.getLocation().latitude),
					String.valueOf(result.getLocation().longitude));
		} else {
			ToastUtils.showToast(this.context,
					R.string.address_parse_latlng_error);
			enterMapActivity(defaultLatitude, defaultLongitude);
		}

	}

	/**
	 * 更改过城市地区切换框数据后，需要重新获取相应的城市ID
	 */
	public void updateCityAreaCode() {
		// Area codes are turned into strings by appending "". districtId is left unchanged when
		// the wheel has no region selected.
		this.shopEntity.provinceId = addressCard.mCityAreaWheel.getProvinceSub().areaCode + "";
		this.shopEntity.cityId = addressCard.mCityAreaWheel.getCitySub().areaCode + "";
		if (addressCard.mCityAreaWheel.getRegionSub() != null) {
		this.shopEntity.districtId = addressCard.mCityAreaWheel.getRegionSub().areaCode + "";
		}
		// Forces the next map-button click to geocode the new area instead of reusing the old
		// point.
		this.cityAreaUpdated = true;
	}

	/**
	 * 自定义圆圈加载提示框
	 */
	public void showWaitingDialog(final Context context,
			final String message, final boolean cancelable) {
		// A null context shows nothing. Otherwise a new dialog is built on each call; inflation or
		// display errors are logged and no dialog is kept.
		if (null != context) {
			try {
				View waitingLayout = LayoutInflater.from(context).inflate(
						R.layout.widget_waiting_layout, null);
				TextView messageView = (TextView) waitingLayout
						.findViewById(R.id.waitingMessage);
				RotateProgress progress = (RotateProgress) waitingLayout
						.findViewById(R.id.waitingProgress);
				messageView.setText(message);
				WarringDialog.Builder builder = new WarringDialog.Builder(
						context);
				builder.setContentView(waitingLayout).setDialogWidth(-2);
				// Replaces the reference to any dialog shown earlier, and hideWaitingDialog acts
				// only on this newest one.
				this.waitingDialog = builder.create();
				this.waitingDialog.setCancelable(cancelable);
				this.waitingDialog.setCanceledOnTouchOutside(cancelable);
				this.waitingDialog.show();
				if (null != progress && !progress.isStart()) {
					progress.start();
				}
				return;
			} catch (Exception e) {
				LogUtils.e1("e=" + e);
			}
		}
	}

	/**
	 * 隐藏自定义圆圈加载提示框
	 */
	public void hideWaitingDialog() {
		try {
			// Clearing the field after dismissing makes repeated calls harmless.
			if (null != this.waitingDialog) {
				this.waitingDialog.dismiss();
				this.waitingDialog = null;
			}
		} catch (Exception e) {
			LogUtils.e1("e=" + e);
		}

	}

	/**
	 * 通知更新门店列表
	 */
	public void publishUpdateShopAddressList(final Context context) {
		// Publishes notifyPluginRefresh on the global bus through the application context, so
		// subscribers outside this screen can reload their shop lists.
		if (null != context) {
			OnGlobalAction action = new OnGlobalAction(
					context.getApplicationContext());
			action.params = new FrwProp.Builder()
					.setTag(CrmParamType.notifyPluginRefresh).build();
			action.publish();
		}
	}

	/**
	 * 发送更新标题广播
	 */
	private static void publishToolbarTitle(final FrwContext context,
			final String title) {
		// Sends notifyToolbarTitle with the new title under newTitle; a null FrwContext sends
		// nothing.
		if (null != context) {
			OnToolbarAction action = new OnToolbarAction(context);
			action.params = new FrwProp.Builder()
					.setTag(CrmParamType.notifyToolbarTitle)
					.setString(CrmParamType.newTitle, title).build();
			action.publish();
		}
	}

	/**
	 * 展示退出确认框
	 */
	private void showExitConfirmDialog() {
		this.confirmDialog = new WarringDialog(this.context);
		WarringDialog.Builder builder = new WarringDialog.Builder(this.context);
		// The negative button only cancels the dialog; the positive button finishes the activity
		// without sending anything.
		builder.setMessage(R.string.update_shop_commodity_back_action)
				.setMessageGravity(Gravity.CENTER)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 隐藏二次确认对话框
						dialog.cancel();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		this.confirmDialog = builder.create();
		this.confirmDialog.show();
	}

	/**
	 * 返回事件处理
	 */
	@Override
	public void onBackPressed() {
		// In update mode, the exit confirmation appears only when hasUnsavedChanges finds edited
		// text.
		if (updateMode) {
			if (hasUnsavedChanges()) {
				showExitConfirmDialog();
			} else {
				super.onBackPressed();
			}
		} else {
			// In create mode, leaving without confirmation happens when the name, detail address
			// and phone are all empty; the city-area wheel is not checked.
			if (this.nameCard != null && this.addressCard != null
					&& this.telCard != null) {
				if (TextUtils.isEmpty(this.nameCard.getContent())
						&& TextUtils.isEmpty(this.addressCard
								.getContent(R.id.detailEdit))
						&& TextUtils.isEmpty(this.addressCard
								.getContent(R.id.detailEdit))
						&& TextUtils.isEmpty(this.telCard.getContent())) {
					super.onBackPressed();
				} else {
					showExitConfirmDialog();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * 判断数据是否更改
	 */
	private boolean hasUnsavedChanges() {
		// The baseline is the current shopEntity, which holds the pre-filled values in update
		// mode.
		String oldShopName = shopEntity.name;
		String oldDetailAddress = shopEntity.address;
		String oldTelephone = shopEntity.telephone;

		String mShopName = nameCard.getContent();
		String mDetailAddress = addressCard.getContent(R.id.detailEdit);
		String mTelephone = telCard.getContent();

		// A field counts as changed when the stored value is null and the card has non-empty text,
		// or when both are non-null and differ. A null card value never counts as a change.
		// The submit check (isDataValidated(true)) copies card text into shopEntity, so fields
		// copied by a submit compare equal afterwards.
		if (((oldShopName == null && (mShopName != null && !mShopName.equals("")))
				|| (oldShopName != null && mShopName != null && !oldShopName.equals(mShopName)) 
				|| (oldDetailAddress == null && (mDetailAddress != null && !mDetailAddress.equals(""))) 
				|| (oldDetailAddress != null && mDetailAddress != null && !oldDetailAddress.equals(mDetailAddress)) 
				|| (oldTelephone == null && (mTelephone != null && !mTelephone.equals(""))) 
				|| (oldTelephone != null && mTelephone != null && !oldTelephone.equals(mTelephone)))) {
				return true;
		} else {
			return false;
		}
	}

	/**
	 * 隐藏输入法
	 */
	private static void hideKeyboard(View v) {
		// Hides the soft keyboard using the window token of the given view, and only while the
		// input method is active.
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Request code for the map screen; it is kept distinct from the photo request code 101 so that
	 * onActivityResult can tell the two results apart.
	 */
	public static final int ADDRESSLACTION = 3;
}
