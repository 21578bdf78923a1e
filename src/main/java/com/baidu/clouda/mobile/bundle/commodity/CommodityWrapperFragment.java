/*
 * Hosts the commodity list below a CardSelecter with three tabs: all, listed and delisted.
 * buildSelfContent inflates the layout and fills the selector, and onCreate creates the single
 * CommodityFragment and subscribes to global and network events. onActivityCreated then adds that
 * fragment to commodityContainer under "commoditylist_tag". A tab click shows the fragment, puts
 * the selector into loading, and publishes the tab title through ZhiDaHelper. The
 * notifyPluginLoadFinish action clears loading, network events and notifyWrapper show or hide the
 * selector, and notifyCommoditySave marks the "all" tab selected again.
 */
package com.baidu.clouda.mobile.bundle.commodity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

public class CommodityWrapperFragment extends FrwFragment implements View.OnClickListener {

    private Context context;
    private FrwContext frwContext;
    private FrwActivity activity;

    @ViewInject(R.id.commodity_cardSelecter)
    private CardSelecter cardSelecter;

    /**
     * String resource ids that also serve as card ids; onClick compares v.getId() against these
     * same ids, so the selector must give clicked views the id of their card.
     */
    private int[] tabTitleIds = {R.string.commodity_item_all,
                                R.string.commodity_item_list,
                                R.string.commodity_item_delist};
    /**
     * Initial selection given to the selector; the shown code only reads it.
     */
    private int currentTitleId = R.string.commodity_item_all;
    private CommodityFragment commodityFragment;

    @Override
    @SuppressLint("InflateParams")
    protected void buildSelfContent() {
        context = getContext();
        // The cast requires the hosting context to be an FrwActivity.
        activity = (FrwActivity) context;
        frwContext = getFrwContext();

        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_commodity_wrapper_layout, null);
        ViewUtils.inject(this, mFragmentView);
        // Builds one card per tab id, in order: all, listed, delisted.
        List<CardEntity> cardEntityList = new ArrayList<CardEntity>();
        for (int i = 0; i < tabTitleIds.length; i++) {
            cardEntityList.add(new CardEntity(tabTitleIds[i]));
        }

        if (cardSelecter != null) {
            cardSelecter.setInitialId(currentTitleId);
            cardSelecter.setOnClickListener(this);
            cardSelecter.updateList(cardEntityList);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on frwContext and context set in buildSelfContent, which must already have run;
        // the fragment receives 45dp converted to pixels for this device.
        commodityFragment = new CommodityFragment(frwContext, ChatUtils.dip2px(context, 45.0f));
        globalSubscriber.subsribe();
        networkSubscriber.subsribe();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts hidden when offline; networkSubscriber shows the selector again once a connected
        // event arrives.
        if (!CommonUtils.isNetworkConnected(context)) {
            cardSelecter.setVisibility(View.GONE);
        }
        // The tag here is the same one showCommodityList looks up, so later tab clicks show this
        // fragment instead of adding a second one.
        FrwUtils.addFragment(activity, R.id.commodityContainer, commodityFragment,
                "commoditylist_tag");
    }

    /**
     * Rebuilds the same three cards and initial selection as buildSelfContent.
     */
    private void populateCardList () {
        List<CardEntity> cardEntityList = new ArrayList<CardEntity>();
        for (int i = 0; i < tabTitleIds.length; i++) {
            cardEntityList.add(new CardEntity(tabTitleIds[i]));
        }
        if (cardSelecter != null) {
            cardSelecter.setInitialId(currentTitleId);
            cardSelecter.setOnClickListener(this);
            cardSelecter.updateList(cardEntityList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        globalSubscriber.unsubscribe();
        networkSubscriber.unsubscribe();
    }

    /**
     * Shows the selector on a connected event and hides it otherwise; unlike the other handlers it
     * does not check cardSelecter for null.
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber =
            new Subscribe<TplEventHub.OnNetworkAction>() {
                @Override
                public void onPublish(TplEventHub.OnNetworkAction msg) {
                    TplEventHub.OnNetworkAction networkMsg = (TplEventHub.OnNetworkAction) msg;
                    if (networkMsg.isNetworkConnected) {
                        cardSelecter.setVisibility(View.VISIBLE);
                    } else {
                        cardSelecter.setVisibility(View.GONE);
                    }
                }
            };

    private final Subscribe<TplEventHub.OnGlobalAction> globalSubscriber =
            new Subscribe<TplEventHub.OnGlobalAction>() {
                @Override
                public void onPublish(TplEventHub.OnGlobalAction msg) {
                    TplEventHub.OnGlobalAction actionMsg = (TplEventHub.OnGlobalAction) msg;
                    if (actionMsg.params != null) {
                        TplEventHub.CrmParamType paramType = FrwUtils.convertStringToEnum(
                                TplEventHub.CrmParamType.class, actionMsg.params.getTag());
                        LogUtils.d1(":@@@@ action is %s", paramType);
                        if (paramType == null) {
                            return;
                        }
                        switch (paramType) {
                            case notifyWrapper:
                                // A missing enabled flag defaults to true; isShown is also false
                                // when an ancestor is hidden, and setVisibility here affects only
                                // the selector itself.
                                if (actionMsg.params.getBoolean(TplEventHub.CrmParamType.enabled, true)) {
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
                            case notifyCommoditySave:
                                // Selects each item whose text equals the "all" label and
                                // deselects every other one, resetting the tabs after a save.
                                List<CptCardSelecterItem> items =
                                        cardSelecter.getmCardItemList();
                                for(int i=0; i < items.size(); i++) {
                                    CptCardSelecterItem item = items.get(i);
                                    if(context.getString(R.string.commodity_item_all).equals(
                                            item.getItemText())) {
                                        item.setSelected(true);
                                    } else {
                                        item.setSelected(false);
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }

            };

    /**
     * Whenever the argument is a CommodityFragment, hides this wrapper's own commodityFragment
     * through frwContext's fragment manager; other fragments only commit an empty transaction, and
     * commitAllowingStateLoss lets the commit run even after state is saved.
     */
    protected void hideFragment(FrwFragment frwFragment) {
        if (frwContext == null  || frwFragment == null) {
            return;
        }
        FragmentManager fm = frwContext.getSupportFragmentManager();
        FragmentTransaction ft = null;
        if (fm != null) {
            ft = fm.beginTransaction();
        }
        if (ft != null) {
            if (frwFragment instanceof CommodityFragment) {
                ft.hide(commodityFragment);
            }
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * All three tabs reuse the same fragment and tag; only the published title differs.
     */
    @Override
    public void onClick(View v) {
        LogUtils.d1(":@@@，view is %s", v);
        switch (v.getId()) {
            case R.string.commodity_item_all:
                LogUtils.d1("commodity_item_all");
                showCommodityList("commoditylist_tag",
                        context.getResources().getString(R.string.commodity_item_all));
                break;
            case R.string.commodity_item_list:
                LogUtils.d1("@@@,commodity_item_list");
                showCommodityList("commoditylist_tag",
                        context.getResources().getString(R.string.commodity_item_list));
                break;
            case R.string.commodity_item_delist:
                LogUtils.d1("@@@,commodity_item_delist");
                showCommodityList("commoditylist_tag",
                        context.getResources().getString(R.string.commodity_item_delist));
                break;
            default:
                break;
        }
     }

    /**
     * For example, tapping "listed" with the fragment already added calls showFragment, sets the
     * selector loading, and publishes the listed title; loading stays on until a
     * notifyPluginLoadFinish action arrives.
     */
    private void showCommodityList(String tag, String title) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragmentTag = fragmentManager.findFragmentByTag(tag);
        if(fragmentTag == null) {
            FrwUtils.addFragment(activity, R.id.commodityContainer, commodityFragment, tag);
        } else {
            FrwUtils.showFragment(activity, R.id.commodityContainer, tag);
        }
        LogUtils.d1(":title is %s", title);
        cardSelecter.setLoading(true);
        ZhiDaHelper.publishCommodityChangedAction(context, title);
    }
}
