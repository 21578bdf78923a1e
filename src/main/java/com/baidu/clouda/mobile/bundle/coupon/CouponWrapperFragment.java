/*
 * Shows a coupon list under a row of four filter cards, and keeps that row in step with network
 * state and global template events. buildSelfContent inflates the layout, injects the annotated
 * views and fills the card row. onCreate reads context and frwContext, which are set in
 * buildSelfContent, so it relies on that method having run first. onCreate builds the one list
 * fragment and subscribes both event listeners, and onDestroy unsubscribes them. A card click
 * shows that fragment, marks the row as loading and publishes the card title; a later
 * plugin-load-finish event clears the loading state.
 */
package com.baidu.clouda.mobile.bundle.coupon;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.android.imbclient.utils.ChatUtils;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardSelecter;
import com.baidu.clouda.mobile.component.card.CptCardSelecterItem;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwActivity;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CouponWrapperFragment extends FrwFragment implements View.OnClickListener {
	
	@ViewInject(R.id.coupon_cardSelecter)
	private CardSelecter cardSelecter;
	@ViewInject(R.id.priviledgeFailedLayout) 
	private View failedLayout;
	
	private Context context;
	private FrwActivity activity;
	private FrwContext frwContext;
	private CouponListFragment couponListFragment;
	/**
	 * Card that the selecter starts with selected when populateCardList fills it: the "all" card.
	 */
	private int initialId = R.string.coupon_item_all;

	@Override
	protected void buildSelfContent() {
		context = getContext();
		activity = (FrwActivity)context;
		frwContext = getFrwContext();
		mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_coupon_wrapper_layout, null);
		ViewUtils.inject(this, mFragmentView);
		populateCardList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One list fragment, built with 45dp converted to pixels, is reused for every card, so
		// switching cards never creates a new fragment.
		couponListFragment = new CouponListFragment(frwContext,ChatUtils.dip2px(context, 45.0F));
		globalSubscriber.subsribe();
		networkSubscriber.subsribe();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		globalSubscriber.unsubscribe();
		networkSubscriber.unsubscribe();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		/* 在onActivityCreated的时候check网络 */
		if (!CommonUtils.isNetworkConnected(context)) {
			cardSelecter.setVisibility(View.GONE);
		}
		// The tag must match the one that onClick passes to showCouponList, so later clicks find
		// this fragment and show it instead of adding it again.
		FrwUtils.addFragment(activity, R.id.couponContainer, couponListFragment, "coupon_list_tag");
	}
	
	private void populateCardList() {
		int[] cardIds = {R.string.coupon_item_all, R.string.coupon_item_valid,
				R.string.coupon_item_pre_valid, R.string.coupon_item_failed};
		List<CardEntity> cardList = new ArrayList<CardEntity>();
		for (int i = 0; i < cardIds.length; i++) {
			cardList.add(new CardEntity(cardIds[i]));
		}
		// Guards against the injected view being absent from the layout; without it the list is
		// built but never shown.
		if (cardSelecter != null) {
			cardSelecter.setInitialId(initialId);
			cardSelecter.setOnClickListener(this);
			cardSelecter.updateList(cardList);
		}
	}

	@Override
	public void onClick(View v) {
		// The cases are string resource ids, so this depends on each clicked card view carrying
		// the id given to its CardEntity in populateCardList. Every case uses the same tag; only
		// the published title differs.
		switch (v.getId()) {
		case R.string.coupon_item_all:
			showCouponList("coupon_list_tag", context.getResources().getString(R.string.coupon_item_all));
			break;
		case R.string.coupon_item_valid:
			showCouponList("coupon_list_tag", context.getResources().getString(R.string.coupon_item_valid));
			break;
		case R.string.coupon_item_pre_valid:
			showCouponList("coupon_list_tag", context.getResources().getString(R.string.coupon_item_pre_valid));
			break;
		case R.string.coupon_item_failed:
			showCouponList("coupon_list_tag", context.getResources().getString(R.string.coupon_item_failed));
			break;
		default:
			break;
		}
	}
	
	private void showCouponList(String tag, String title) {
		// Adds the shared fragment on first use and only shows it afterwards.
		if(activity.getSupportFragmentManager().findFragmentByTag(tag) == null){
			FrwUtils.addFragment(activity,R.id.couponContainer, couponListFragment, tag);
		} else {
			FrwUtils.showFragment(activity, R.id.couponContainer, tag);
		}
		LogUtils.d1(":title is %s", title);
		/*通知tab改变了，需要刷新数据*/
		cardSelecter.setLoading(true);
		ZhiDaHelper.publishCouponChangedAction(context, title);
	}
	
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>(){
		@Override
		public void onPublish(TplEventHub.OnNetworkAction msg) {
			onNetworkAction(msg);
		}
    	
    };
    
	private void onNetworkAction(TplEventHub.OnNetworkAction action) {
		if (action.isNetworkConnected) {
			cardSelecter.setVisibility(View.VISIBLE);
		} else {
			cardSelecter.setVisibility(View.GONE);
		}
	}
	
    private final Subscribe<TplEventHub.OnGlobalAction> globalSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {
		@Override
		public void onPublish(TplEventHub.OnGlobalAction msg) {
			onGlobalAction(msg);
		}
	};
	
	private void onGlobalAction(TplEventHub.OnGlobalAction action) {
		// Global events without params carry no tag to dispatch on, so they are ignored.
		if (action.params == null) {
			return;
		}
		TplEventHub.CrmParamType type = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class, action.params.getTag());
		switch (type) {
			case notifyWrapper:
				// A missing enabled flag counts as true, so the cards are shown.
				boolean cardneedShown = action.params.getBoolean(TplEventHub.CrmParamType.enabled, true);
				LogUtils.d1(":@@@@ cardneedShown is %s", cardneedShown);
				if (cardneedShown) {
					// The row may have been set to GONE while offline, so it is made visible
					// before showCardSelecter runs.
					if (!cardSelecter.isShown()) {
						cardSelecter.setVisibility(View.VISIBLE);
					}
					cardSelecter.showCardSelecter();
				} else {
					cardSelecter.hideCardSelecter();
				}
				break;
			case notifyPluginLoadFinish:
				cardSelecter.setLoading(false);
				break;
			case notifyPluginRefresh:
				// Resets the selection to the "all" card by matching display text. For the cards
				// all, valid, pre-valid and failed, only the first ends up selected and the other
				// three are cleared.
				List<CptCardSelecterItem> item = cardSelecter.getmCardItemList();
				for (int i = 0; i < item.size(); i++) {
					CptCardSelecterItem card = item.get(i);
					if (context.getString(R.string.coupon_item_all).equals(card.getItemText())) {
						card.setSelected(true);
						continue;
					}
					card.setSelected(false);
				}
				break;
			default:
				break;
		}
	}
}
