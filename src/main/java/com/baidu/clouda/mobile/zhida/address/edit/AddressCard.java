/*
 * Store address card that puts three child views in one layout: a detail-text edit, the area wheel
 * and a map entry edit. The views are bound by view injection. init gives the detail edit and the
 * wheel their titles and hints, and shows the map entry with no title. Callers read values through
 * getContent(itemId), keyed by the three public view ids, or through getContent(), which asks the
 * wheel for its live selection. Data updates, list updates and outside click listeners are
 * ignored.
 */
package com.baidu.clouda.mobile.zhida.address.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardEdit;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/***
 * 门店地址信息卡片
 */
public class AddressCard extends CardBaser{
	
	/**地址输入框id*/
	public final static int DATA_DETAIL_ID=R.id.detailEdit;
	/**行政区域选择id*/
	public final static int DATA_CITYAREA_ID=R.id.cityAreaWheel;
	/**显示地图输入框id*/
	public final static int DATA_SHOWMAP_ID=R.id.showMapEdit;
	
	/**门店地址信息详细地址最大输入字符数*/
	private final static int maxDetailWords=200;
	
	/**
	 * Injected from address_card_map_spec. Most methods below null-check these fields, but init,
	 * setShopMapCardEnterTitle, getContent() and getDetailAddress use them directly.
	 */
	@ViewInject(R.id.detailEdit) public CardEdit mDetailEdit;
	@ViewInject(R.id.cityAreaWheel) public AreaCodeWheel mCityAreaWheel;
	@ViewInject(R.id.showMapEdit) public CardEdit showMapEdit;
	
	private Context context;
	private CardEntity detailEntity;
	private CardEntity cityAreaEntity;
	
	public AddressCard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	public AddressCard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	public AddressCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddressCard(Context context) {
		super(context);
	}

	@Override
	protected int layoutId() {
		return R.layout.address_card_map_spec;
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		this.context=context;
		// Detail text is capped at maxDetailWords (200), and the edit's own bottom line is hidden.
		detailEntity= new CardEntity(R.string.address_cityarea_detail_title, R.string.address_cityarea_detail_title_hint, 0);
		if(null!=mDetailEdit){
			this.mDetailEdit.updateData(detailEntity);
			mDetailEdit.setMaxWordNumber(maxDetailWords);
			mDetailEdit.setBottomLineVisibility(View.GONE);
		}
		// Passing null shows the map entry layout without a custom title. showMapEdit must already
		// be injected, since this call does not check it.
		setShopMapCardEnterTitle(null);
		cityAreaEntity=new CardEntity(R.string.address_cityarea_name_title, R.string.address_cityarea_name_title_hint, R.drawable.card_step_to_selector);
		mCityAreaWheel.updateData(cityAreaEntity);
	}
	
	/**
	 * 初始化详细地址输入框
	 */
	private void initDetailEdit(){
		detailEntity= new CardEntity(R.string.address_cityarea_detail_title, R.string.address_cityarea_detail_title_hint, 0);
		if(null!=mDetailEdit){
			this.mDetailEdit.updateData(detailEntity);
			mDetailEdit.setMaxWordNumber(maxDetailWords);
			mDetailEdit.setBottomLineVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置门店卡片的去地图设置标题
	 * @param title
	 */
	public void setShopMapCardEnterTitle(String title){
		showMapEdit.showMapEnterLayout(true,title);
	}
	/**
	 * 初始化城市区域选择器
	 */
	private void initCityAreaWheel(){
		cityAreaEntity=new CardEntity(R.string.address_cityarea_name_title, R.string.address_cityarea_name_title_hint, R.drawable.card_step_to_selector);
		mCityAreaWheel.updateData(cityAreaEntity);
	}
	
	/**
	 * Left empty; the children get their data in init instead.
	 */
	@Override
	public void updateData(Object data) {
		
	}

	@Override
	public void updateList(List<?> data) {	
	}
	
	/*****
	 * 忽略外部设置的点击事件
	 ****/
	@Override
	public void setOnClickListener(OnClickListener l) {
	}
	
	/**
	 * 隐藏行政区域选择器并显示地图输入框的底线
	 */
	public void hideCheckTypeCard(){
		// Acts only when both views were injected. Otherwise neither visibility changes.
		if(null!=mCityAreaWheel&&null!=showMapEdit){
			showMapEdit.setBottomLineVisibility(View.VISIBLE);
			mCityAreaWheel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 更新详细地址输入框的内容
	 * @param amontStr
	 */
	public void updateAmontContent(String amontStr){
		if(null!=mDetailEdit){
			mDetailEdit.updateContent(amontStr);
		}
	}
	/**
	 * 更新显示地图输入框的内容
	 * @param amontStr
	 */
	public void updateLimitCostContent(String amontStr){
		if(null!=showMapEdit){
			showMapEdit.updateContent(amontStr);
		}
	}
	
	/**
	 * 将值传给行政区域选择器
	 * @param checkType
	 */
	public void updateCheckType(int checkType){
		if(null!=mCityAreaWheel){
			mCityAreaWheel.updateContentFromNet(checkType);
		}
	}
	
	@Override
	public int isDataValidated() {
		return super.isDataValidated();
	}
	
	/**
	 * Picks the value by view id. For the wheel this is its displayed subtitle text, or null when
	 * that text contains null. An unknown id, or a missing view, falls back to super.getContent().
	 */
	@Override
	public String getContent(int itemId) {
		String dataStr=super.getContent();
		switch (itemId) {
		case DATA_CITYAREA_ID:
			if(null!=mCityAreaWheel){
			   dataStr=mCityAreaWheel.getContent();
			}
			break;
		case DATA_DETAIL_ID:
			if(null!=mDetailEdit){
				dataStr=mDetailEdit.getContent();
			}
			break;
		case DATA_SHOWMAP_ID:
			if(null!=showMapEdit){
				dataStr=showMapEdit.getContent();
			}
			break;
		}
		return dataStr;
	}
	
	/**
	 * Returns the wheel's live selection from getWheelTitle, not its displayed text. Before the
	 * wheel popup has been built this is an empty string. The super value read first is always
	 * replaced.
	 */
	@Override 
	public String getContent() {
		String cityStr=super.getContent();
		cityStr=mCityAreaWheel.getWheelTitle();
		return cityStr;
	}
	
	/**
	 * 获取详细地址的文字
	 * @return
	 */
	public String getDetailAddress(){
		
		// Same value that getContent(DATA_DETAIL_ID) returns when the edit is present.
		return mDetailEdit.getContent();
		
	}

}
