/*
 * Commodity toolbar fragment with a back button, search and tag buttons, and a title.
 * buildSelfContent inflates a base toolbar layout, inflates the commodity toolbar into it, injects
 * the views and sets the title from the FrwProp. A global-action subscriber is registered in
 * onCreate and removed in onDestroy. It sets the title directly when notifyCommodityTagSearch
 * arrives. For notifyCommodityToolbarChanged it hands the params to a Handler, which shows or
 * hides the search and tag buttons on the handler's thread.
 */
package com.baidu.clouda.mobile.bundle.commodity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CommodityToolBar extends FrwFragment implements View.OnClickListener {
    /**
     * The only message code messageHandler acts on; other codes are ignored.
     */
    private static final int MSG_VISIBILITY_CHANGED = 0;
    private View toolbarView;
    private Context context;

    @ViewInject(R.id.commodity_item_title)
    private TextView titleView;
    @ViewInject(R.id.commodity_item_search)
    private RelativeLayout searchView;
    @ViewInject(R.id.commodity_item_tag)
    private RelativeLayout tagView;

    /**
     * The base layout is inflated with no parent, then the commodity layout is attached to it as
     * root, and injection runs on each so fields in either layout get bound.
     */
    @Override
    @SuppressLint("InflateParams")
    protected void buildSelfContent() {
        context = getContext();
        LayoutInflater mInflater = LayoutInflater.from(context);
        mFragmentView = mInflater.inflate(R.layout.fragment_toolbar, null);
        ViewUtils.inject(this, mFragmentView);

        // Without an FrwProp the commodity toolbar is not inflated, and the injected views and
        // title stay unset.
        if(mFragmentView != null && mFrwProp != null) {
            toolbarView = mInflater.inflate(R.layout.fragment_commodity_toolbar, (ViewGroup) mFragmentView);
            ViewUtils.inject(this, toolbarView);
            titleView.setText(mFrwProp.getString(FrwProp.FrwPropType.title));
        }
    }

    @Override
    @OnClick({R.id.commodity_item_return, R.id.commodity_item_search, R.id.commodity_item_tag})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commodity_item_return:
                getActivity().onBackPressed();
                break;
            case R.id.commodity_item_search:
                ActivityUtils.startSlidrSearchActivity(context,
                        ActivityUtils.FrwBusType.raw_slidr_plugin_commodity_search, null, null);
                break;
            case R.id.commodity_item_tag:
                ActivityUtils.startSlidrContactActivity(context,
                        ActivityUtils.FrwBusType.raw_slidr_plugin_commodity_tag, null, null);
                break;
            default:
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the context field that buildSelfContent sets, so that method must have run before
        // onCreate.
        actionSubscriber.subsribe(context.getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        actionSubscriber.unsubscribe();
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment, and the button views are changed on that thread whatever thread publishes the
     * event.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VISIBILITY_CHANGED:
                    // 改变可见性
                    FrwProp prop = (FrwProp) msg.obj;
                    if (prop != null) {
                        // A missing flag defaults to true, so the buttons are shown.
                        boolean visible = prop.getBoolean(TplEventHub.CrmParamType.commodityToolBarChanged, true);
                        LogUtils.d1("visible is %s", visible);
                        tagView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        searchView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives every global action, keeps only those whose params tag converts to a CrmParamType,
     * and acts on two of them.
     */
    private final Subscribe<TplEventHub.OnGlobalAction> actionSubscriber =
            new Subscribe<TplEventHub.OnGlobalAction>() {
                @Override
                public void onPublish(TplEventHub.OnGlobalAction msg) {
                    TplEventHub.OnGlobalAction actionMsg = (TplEventHub.OnGlobalAction) msg;
                    LogUtils.d1("msg=" + actionMsg);
                    if (actionMsg.params != null) {
                        TplEventHub.CrmParamType paramType = FrwUtils.convertStringToEnum(
                                TplEventHub.CrmParamType.class, actionMsg.params.getTag());
                        if (paramType != null) {
                            switch (paramType) {
                                // 종목 이름 표시가 변경됩니다.
                                case notifyCommodityTagSearch:
                                    // Unlike the visibility change, the title update runs directly
                                    // on the publishing thread.
                                    updateTitle(actionMsg.params);
                                    break;
                                // 버튼 표시 여부
                                case notifyCommodityToolbarChanged:
                                    Message.obtain(messageHandler, MSG_VISIBILITY_CHANGED,
                                            actionMsg.params).sendToTarget();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                };
            };
    /**
     * A missing or empty newTitle leaves the current title in place.
     */
    private void updateTitle(FrwProp params) {
        if (titleView != null && params != null) {
            String title = params.getString(TplEventHub.CrmParamType.newTitle);
            if(!TextUtils.isEmpty(title)){
                titleView.setText(title);
            }
        }
    }
}
