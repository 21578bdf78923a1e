/*
 * Card that shows the chosen province, city and district. When tapped, it opens a bottom dialog
 * with three linked wheels fed from ShopAddressHelper. updateData binds the titles and loads the
 * hotcity array; this must happen before the popup opens, because list loading checks names
 * against that array. Turning the province wheel reloads cities and districts, turning the city
 * wheel reloads districts, and each turn tags the finish button with the current item. Pressing
 * finish writes getWheelTitle's comma-joined names into the subtitle, closes the dialog and
 * notifies the hosting UploadShopAddress.
 */
package com.baidu.clouda.mobile.zhida.address.edit;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.wheel.kankan.OnWheelChangedListener;
import com.baidu.clouda.mobile.mdui.wheel.kankan.WheelView;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.baidu.clouda.mobile.zhida.address.ShopAddressHelper;
import com.baidu.clouda.mobile.zhida.address.UploadShopAddress;
import com.baidu.clouda.mobile.zhida.address.bean.AreaCodeSub;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/***
 * 地址行政区域选择滚轮
 */
public class AreaCodeWheel extends CardBaser {
	
	@ViewInject(R.id.mainTitle)
	protected TextView mMainTitle;
	@ViewInject(R.id.subDrawable)
	protected TextView mSubDrawable;
	@ViewInject(R.id.subTitle)
	protected TextView mSubTitle;
	@ViewInject(R.id.subContainer)
	protected LinearLayout mSubContainer;
	@ViewInject(R.id.topLine)
	protected TextView mTopLine;
	@ViewInject(R.id.bottomLine)
	protected TextView mBottomLine;
	
	/**
	 * Number of rows each of the three wheels shows at once.
	 */
	private static final int VISIBLE_ITEMS = 5;
	
	// 明确3级省市列表
	private List<AreaCodeSub> provinces, cities, districts;

	// 省市区域对象
	private AreaCodeSub provinceSub, citySub, regionSub;
    
	// 用户选定之后的省市区域对象
	private AreaCodeSub selectedProvince;
	// 区域编码选择器
	private Dialog popupDialog;
	// 滚轮滚动事件捕获
	private WheelView provinceWheel, cityWheel, regionWheel;

	// 省市区滚轮数据载体
	private AreaCodeWheelAdapter provinceAdapter, cityAdapter, regionAdapter;
	// 地址选择完毕事件监听
	private Button finishButton;
    
	//热门城市数据
	private String[] hotCities;

	public AreaCodeWheel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public AreaCodeWheel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AreaCodeWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AreaCodeWheel(Context context) {
		super(context);
	}

	@Override
	protected int layoutId() {
		return R.layout.widget_card_label;
	}

	@Override
	public void updateData(Object data) {
		if (null != data) {
			if (data instanceof CardEntity) {
				bindEntity(data);
			}
			// Loaded on every non-null update, even for data that is not a CardEntity. isHotCity
			// reads it without a null check.
			hotCities = getResources().getStringArray(R.array.hotcity);
		}
	}
	
	/**
	 * 绑定CardEntity
	 * @param data
	 */
	private void bindEntity(Object data) {
		// The entity is set as the tag of the container, subtitle and arrow. This lets the shared
		// click listener tell a card tap (CardEntity tag) from the finish button, whose tag is an
		// AreaCodeSub.
		CardEntity entity = (CardEntity) data;
		if (null != mMainTitle) {
			mMainTitle.setText(entity.mainTitleId);
		}
		if(null!=mSubContainer){
			this.mSubContainer.setTag(data);
		    this.mSubContainer.setOnClickListener(itemClickListener);
		}
		if (null != mSubTitle) {
			mSubTitle.setHint(entity.subTitleId);
			this.mSubTitle.setTag(data);
		}
		if (null != mSubDrawable) {
			mSubDrawable.setBackgroundResource(R.drawable.card_step_to_selector);
			this.mSubDrawable.setTag(data);
		}
	}
	
	@Override
	public void updateList(List<?> data) {	
	}
	
	/**项点击事件监听**/
	private OnClickListener itemClickListener=new OnClickListener() {
		// A card tap resets the wheels to their first rows and opens the popup. A finish tap
		// copies the selection into the subtitle, closes the popup and calls back the host, so
		// this view's Context must be an UploadShopAddress. Taps that isFastClick reports are
		// dropped.
		public void onClick(View v) {
			//过滤掉重复提交
			if (!WidgetUtils.isFastClick()) {
				Object tag = v.getTag();
				if (null != tag) {
					if (tag instanceof CardEntity) {
						resetAreaCode();
						showPopup();
					}else if(tag instanceof AreaCodeSub){
						setSubText(getWheelTitle());
						dismissPopup();
						((UploadShopAddress)getContext()).updateCityAreaCode();
					}
				}
			}
		}
	};
	
	/*****
	 * 忽略外部设置的点击事件
	 ****/
	@Override
	public void setOnClickListener(OnClickListener l) {
	}

	/**
	 * 隐藏Top线条 
	 * @param visibility
	 */
	public void setTopLineVisibility(int visibility) {
		if (null != mTopLine) {
			mTopLine.setVisibility(visibility);
		}
	}

	/**
	 * 隐藏Bottom线条
	 * @param visibility
	 */
	public void setBottomLineVisibility(int visibility) {
		if (null != mBottomLine) {
			mBottomLine.setVisibility(visibility);
		}
	}
	
	/****
	 * 更新内容
	 ***/
	@Override
	public void updateContent(String cityStr){
		// Only changes the displayed text; the wheel positions and stored sub objects stay as they
		// are.
		setSubText(cityStr);
	}

	/****
	 * 设置跳转控件提示
	 ******/
	private void setSubText(String text) {
		if (null != mSubTitle) {
			mSubTitle.setText(text);
		}
	}
	
	/***
	 * 原样返回传入的字符串
	 */
	private static String echo(String data) {
		return data;
	}
	
	
	@Override
	public String getContent() {
		// When the subtitle exists, its text replaces the base value. Text containing the
		// substring null is reported as null; string concatenation of a null areaName in
		// getWheelTitle produces such text.
		String selectedCityAreaStr=super.getContent();
		if (null != mSubTitle) {
			selectedCityAreaStr = mSubTitle.getText().toString();
		}
		if(selectedCityAreaStr.contains("null")){
			return null;
		}
		return echo(selectedCityAreaStr);
	}

	/***
	 * 传入的值目前不被使用
	 **/
	public void updateContentFromNet(int columns) {
		String.valueOf(columns);
	}
	
	/**
	 * 获取用户最终选择的值
	 * @return
	 */
	public String getWheelTitle() {
		// Returns an empty string until createPopupView has built the adapters. Otherwise it
		// stores each adapter's current item into the three fields and joins their names. For
		// example, province A, city B and district C give "A,B,C". The district part is left off
		// only when regionSub is null.
		String selectedString = "";
		if (null == provinceAdapter) {
			// 如果是没有初始化的状态，直接返回空字符串
			return selectedString;
		} else {
			
			setProvinceSub(provinceAdapter.getCurrentItem());
			setCitySub(cityAdapter.getCurrentItem());
			setRegionSub(regionAdapter.getCurrentItem());
			selectedString = getProvinceSub().areaName + "," + getCitySub().areaName;
			if (null != getRegionSub()) {
				selectedString += "," + getRegionSub().areaName;
			}
		}
		return selectedString;
	}

	/*****
	 * 关闭弹出层
	 ****/
	private void dismissPopup() {
		if (null != popupDialog) {
			popupDialog.dismiss();
		}
	}

	/*******
	 * 显示弹出层
	 *****/
	private void showPopup() {
		// 避免重复创建
		if (null == popupDialog) {
			// The dialog and its wheels are built on the first show and kept. Later calls skip
			// straight to selectInitialItems and show.
			View populView = createPopupView();
			if (null != populView) {
				popupDialog = new Dialog(getContext(),R.style.FullScreenDialog);
				popupDialog.setContentView(populView);
				Window window = popupDialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.AnimationFromBottom);
				// The dialog spans the full screen width and sits at the bottom over a transparent
				// window background.
				lp.width = getResources().getDisplayMetrics().widthPixels;
				window.setBackgroundDrawableResource(android.R.color.transparent);
				window.setAttributes(lp);
			}
		}
		if (null != popupDialog) {
			selectInitialItems();
			popupDialog.show();
		}
	}

	private void selectInitialItems() {
		// The province wheel goes to selectedProvince's position in provinces when both are set,
		// otherwise to row 0. The adapter index is then set to 0, and the finish button is tagged
		// with that item.
		int uCurrent = 0;
		if (null != provinces && null != selectedProvince) {
			uCurrent = provinces.indexOf(selectedProvince);
		}
		if (null != provinceWheel) {
			provinceWheel.setCurrentItem(uCurrent);
		}
		if (null != provinceAdapter) {
			provinceAdapter.setCurrentIndex(0);
			if (null != finishButton) {
				finishButton.setTag(provinceAdapter.getCurrentItem());
			}
		}
	}

	/************
	 * 创建弹出层视图
	 * @return
	 **************/
	@SuppressLint("InflateParams")
	private View createPopupView() {
		// Inflated with no parent because the dialog supplies the container.
		View populView = LayoutInflater.from(getContext()).inflate(R.layout.widget_popup_area_wheel, null);
		String uCity = "";
		if (null != populView) {
			finishButton = (Button) populView.findViewById(R.id.wheelFinish);
			finishButton.setOnClickListener(itemClickListener);
			provinceWheel = (WheelView) populView.findViewById(R.id.povinceView);
			provinceWheel.setWheelForeground(R.drawable.popup_wheel_frame);
			cityWheel = (WheelView) populView.findViewById(R.id.cityView);
			cityWheel.setWheelForeground(R.drawable.popup_wheel_frame);
			regionWheel = (WheelView) populView.findViewById(R.id.regionView);
			regionWheel.setWheelForeground(R.drawable.popup_wheel_frame);
			// 初始化省的数据
			provinces = new ArrayList<AreaCodeSub>();
			// Provinces are the sub array of the helper's root node. The initial city and district
			// lists below come from the fixed codes 2 and 38 with an empty name, before any wheel
			// turn.
			AreaCodeSub[] uProvinces = ShopAddressHelper.getInstance(getContext()).getProvince().sub;
			for (int i = 0; i < uProvinces.length; ++i) {
				provinces.add(uProvinces[i]);
			}
			provinceAdapter = new AreaCodeWheelAdapter(getContext(),provinces);
			provinceWheel.setViewAdapter(provinceAdapter);
			provinceWheel.addChangingListener(provinceChangedListener);
			provinceWheel.setVisibleItems(VISIBLE_ITEMS);
			// 初始化市的数据
			loadCities(2);
			// 初始化区的数据
			loadRegions(uCity, 2, 38);
		}
		// If inflation gives null, showPopup creates no dialog and shows nothing.
		return populView;
	}
	
	/*******
	 * 加载省份
	 ********/
	private void loadProvincesWithDefaults(){
		provinces = new ArrayList<AreaCodeSub>();
		AreaCodeSub[] uProvinces = ShopAddressHelper.getInstance(getContext()).getProvince().sub;
		for (int i = 0; i < uProvinces.length; ++i) {
			provinces.add(uProvinces[i]);
		}
		provinceAdapter = new AreaCodeWheelAdapter(getContext(),provinces);
		provinceWheel.setViewAdapter(provinceAdapter);
		provinceWheel.addChangingListener(provinceChangedListener);
		provinceWheel.setVisibleItems(VISIBLE_ITEMS);
		// 初始化市的数据
		loadCities(2);
		// 初始化区的数据
		loadRegions("", 2, 38);
	}
	
	private void loadProvincesOnly(){
		provinces = new ArrayList<AreaCodeSub>();
		AreaCodeSub[] uProvinces = ShopAddressHelper.getInstance(getContext()).getProvince().sub;
		for (int i = 0; i < uProvinces.length; ++i) {
			provinces.add(uProvinces[i]);
		}
		provinceAdapter = new AreaCodeWheelAdapter(getContext(),provinces);
		provinceWheel.setViewAdapter(provinceAdapter);
		provinceWheel.addChangingListener(provinceChangedListener);
		provinceWheel.setVisibleItems(VISIBLE_ITEMS);
	}

	/*********
	 * 加载市，热门城市本身作为唯一的市
	 * 
	 * @param initdata 省的编码
	 ***********/
	private void loadCities(int initdata) {
		// Each call builds a fresh list and adapter and moves the city wheel to row 0. If the
		// province's name is a hot city, that province node is the only city entry. Otherwise its
		// sub array is listed.
		cities = new ArrayList<AreaCodeSub>();
		AreaCodeSub uCityProvince = ShopAddressHelper.getInstance(getContext()).getCity(initdata);
		AreaCodeSub[] uCities = ShopAddressHelper.getInstance(getContext()).getCity(initdata).sub;
		if(isHotCity(uCityProvince.areaName)){
			cities.add(uCityProvince);
		}else{
			for (int i = 0; i < uCities.length; ++i) {
				cities.add(uCities[i]);
			}
		}
		cityAdapter = new AreaCodeWheelAdapter(getContext(), cities);
		cityWheel.setViewAdapter(cityAdapter);
		cityWheel.setCurrentItem(0, true);
		cityWheel.addChangingListener(cityChangedListener);
		cityWheel.setVisibleItems(VISIBLE_ITEMS);
	}
	
	/****
	 * 判断是否是热门城市
	 * @return
	 ****/
	private boolean isHotCity(String cityName){
    	// Exact, case-sensitive match against every hotcity entry. hotCities must already be
    	// loaded by updateData, and cityName must not be null.
    	boolean reTag=false;
    	for(int index=0;index<hotCities.length;index++){
    		String tempStr=hotCities[index];
    		if(cityName.equals(tempStr)){//当前城市为热门城市
    			reTag=true;
    		}
    	}
    	return reTag;
    }

	/***********
	 * 加载区
	 * 
	 * @param uCity
	 *            省的名称
	 * @param proviceValue
	 *            省的编码
	 * @param cityValue
	 *            市的编码
	 ************/
	private void loadRegions(String uCity, int proviceValue, int cityValue) {
		// 摧毁原来的区表数据
		districts = new ArrayList<AreaCodeSub>();
		AreaCodeSub[] uDistrcts = null;
		// For a hot name, the districts are the sub array of getCity(proviceValue), matching
		// loadCities, where that node stands as the single city. Otherwise getDistrict(province,
		// city) supplies them, and a null sub leaves the wheel empty.
		if(isHotCity(uCity)){
			uDistrcts=ShopAddressHelper.getInstance(getContext()).getCity(proviceValue).sub;
		}else{
			uDistrcts = ShopAddressHelper.getInstance(getContext()).getDistrict(proviceValue, cityValue).sub;
		}
		if (null != uDistrcts) {
			for (int i = 0; i < uDistrcts.length; ++i) {
				districts.add(uDistrcts[i]);
			}
		}
		regionAdapter = new AreaCodeWheelAdapter(getContext(), districts);
		regionWheel.setViewAdapter(regionAdapter);
		regionWheel.setCurrentItem(0, true);
		regionWheel.addChangingListener(regionChangedListener);
		regionWheel.setVisibleItems(VISIBLE_ITEMS);
	}

	/****
	 * 重置地址选择器
	 ******/
	public void resetAreaCode() {
		// Moves the wheels to row 0, from district up to province. It does not rebuild any list
		// itself.
		if (null != regionWheel) {
			regionWheel.setCurrentItem(0);
		}
		if (null != cityWheel) {
			cityWheel.setCurrentItem(0);
		}

		if (null != provinceWheel) {
			provinceWheel.setCurrentItem(0);
		}
	}

	/**
	 * 省滚轮滚动结束监听
	 */
	private OnWheelChangedListener provinceChangedListener = new OnWheelChangedListener() {
		// Updates the province adapter index and the finish tag, then rebuilds cities from the
		// province code. Districts are rebuilt from the code of the province's first child, so
		// each province needs a non-empty sub. The province name is passed so that hot-city
		// provinces take their districts from their own node.
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (null != provinceAdapter) {
				provinceAdapter.setCurrentIndex(newValue);
				if (null != finishButton) {
					finishButton.setTag(provinceAdapter.getCurrentItem());
				}
			}
			// 拿到省的对象
			AreaCodeSub uProvinceSub = (AreaCodeSub) provinceAdapter.getCurrentItem();
			// 市区编号以省为默认
			loadCities(uProvinceSub.areaCode);
			loadRegions(uProvinceSub.areaName, uProvinceSub.areaCode,uProvinceSub.sub[0].areaCode);
		}
	};

	/**
	 * 市滚轮滚动结束监听
	 */
	private OnWheelChangedListener cityChangedListener = new OnWheelChangedListener() {
		// Rebuilds only the districts, from the currently selected province and city codes. The
		// province name again decides the hot-city path.
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (null != cityAdapter) {
				cityAdapter.setCurrentIndex(newValue);
				if (null != finishButton) {
					finishButton.setTag(cityAdapter.getCurrentItem());
				}
			}
			// 获取对应选持的省市区编号
			AreaCodeSub uProvinceSub = provinceAdapter.getCurrentItem();
			AreaCodeSub uCitySub = cityAdapter.getCurrentItem();
			loadRegions(uProvinceSub.areaName, uProvinceSub.areaCode,uCitySub.areaCode);
		}
	};

	private OnWheelChangedListener regionChangedListener = new OnWheelChangedListener() {
		// Leaf level: only the adapter index and the finish tag change.
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (null != regionAdapter) {
				regionAdapter.setCurrentIndex(newValue);
				if (null != finishButton) {
					finishButton.setTag(regionAdapter.getCurrentItem());
				}
			}
		}
	};

	/**
	 * These fields are filled by getWheelTitle, so they hold the wheel positions as of its last
	 * call.
	 */
	public AreaCodeSub getProvinceSub() {
		return provinceSub;
	}

	public void setProvinceSub(AreaCodeSub provinceSub) {
		this.provinceSub = provinceSub;
	}

	public AreaCodeSub getCitySub() {
		return citySub;
	}

	public void setCitySub(AreaCodeSub citySub) {
		this.citySub = citySub;
	}

	public AreaCodeSub getRegionSub() {
		return regionSub;
	}

	public void setRegionSub(AreaCodeSub regionSub) {
		this.regionSub = regionSub;
	}
}
