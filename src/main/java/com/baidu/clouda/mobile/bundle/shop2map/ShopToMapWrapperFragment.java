/*
 * Shows a single hint card above a shop list and keeps that card's visibility in step with network
 * and app-wide events. buildSelfContent inflates the layout, injects views, and fills the card
 * selecter with one entry whose text gets a clickable span appended. onCreate builds the list
 * fragment and subscribes to two event channels, which onDestroy unsubscribes. onActivityCreated
 * hides the card when offline and adds the list fragment into its container. Visibility of
 * cardSelecter is shared state changed by the lifecycle code and by both subscribers.
 */
package com.baidu.clouda.mobile.bundle.shop2map;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.imbclient.utils.ChatUtils;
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

public class ShopToMapWrapperFragment extends FrwFragment {

    /**
     * Assigned by ViewUtils.inject from the inflated view; it stays null if the layout lacks this
     * id, which is why initHintCard checks it.
     */
    @ViewInject(R.id.shop2map_cardSelecter)
    private CardSelecter cardSelecter;

    /**
     * Created in onCreate and attached to the container in onActivityCreated.
     */
    private ShopToMapListFragment listFragment;

    /**
     * Request code that UnderlineHintSpan passes when it starts the preview screen, so a result
     * can be matched to it.
     */
    public static final int SHOP2MAP_PREVIEW = 1;
    /**
     * Id of the card selected initially; it equals the only id in the list that initHintCard
     * builds.
     */
    private int hintResId = R.string.shop2map_preview_hint;

    /**
     * Package-private so UnderlineHintSpan can read it; activity holds the same object cast to
     * FrwActivity, so a host of any other type throws ClassCastException.
     */
    Context context;
    FrwActivity activity;
    private FrwContext frwContext;

    @Override
    protected void buildSelfContent() {
        LogUtils.d1(":@@");
        context = getContext();
        activity = (FrwActivity)context;
        frwContext = getFrwContext();
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_shop2map_wrapper_layout, null);
        // Must run before initHintCard, since the injection is what assigns cardSelecter.
        ViewUtils.inject(this,mFragmentView);

        initHintCard();
    }

    private void initHintCard() {
        // Each id becomes one CardEntity, so the selecter receives exactly one card.
        int[] orderIds = new int[] {R.string.shop2map_preview_hint};
        List<CardEntity> cardList = new ArrayList<>();
        for (int i = 0; i < orderIds.length; i++) {
            cardList.add(new CardEntity(orderIds[i]));
        }
        if (cardSelecter != null) {
            cardSelecter.setInitialId(hintResId);
            cardSelecter.updateList(cardList);

            // Runs after updateList because it reads the item that updateList builds for the
            // single entry.
            setupUnderlineHint();
        }
    }

    private void setupUnderlineHint() {
        // Index 0 is valid only because the list built in initHintCard has one entry.
        CptCardSelecterItem item = (CptCardSelecterItem) cardSelecter.getmCardItemList().get(0);
        // 设定空的分割线
        item.setBottomLineVisibility(View.GONE);

        String text = context.getString(R.string.shop2map_preview_hint_under_line);
        SpannableString spannableString = new SpannableString(text);
        // The span covers the whole string, 0 to text.length(); exclusive bounds mean later text
        // appended next to it is not made clickable.
        spannableString.setSpan(new UnderlineHintSpan(ShopToMapWrapperFragment.this), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView contentView = item.getContentView();
        contentView.setTextColor(context.getResources().getColor(R.color.general_selecter_item_text_color_normal));
        contentView.setHighlightColor(Color.TRANSPARENT);		//点击时不显示高亮
        // append keeps the text already in the view and adds the clickable part after it.
        contentView.append(spannableString);
        // Without LinkMovementMethod the ClickableSpan would receive no clicks.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.d1(":@@");
        super.onCreate(savedInstanceState);
        // Uses the context and frwContext fields that buildSelfContent assigns; the second
        // argument is 45 passed through ChatUtils.dip2px.
        listFragment=new ShopToMapListFragment(frwContext,ChatUtils.dip2px(context, 45.0F));
        // Both subscriptions are undone in onDestroy.
        subscribeGlobalAction();
        subscribeNetworkAction();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribeGlobal();
        unsubscribeNetwork();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.d1(":@@");
        super.onActivityCreated(savedInstanceState);
        // Sets only the starting state; later connectivity changes arrive through
        // networkSubscriber.
        if(!CommonUtils.isNetworkConnected(context)){
            cardSelecter.setVisibility(View.GONE);
        }
        FrwUtils.addFragment(activity, R.id.shop2mapContainer, listFragment, "coupon_list_tag");
    }


    /*****************MessageCenter*************************/
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
        public void onPublish(final TplEventHub.OnNetworkAction eventMsg) {
            applyNetworkAction(eventMsg);

        }

        private void applyNetworkAction(final TplEventHub.OnNetworkAction eventMsg) {
            // Shows the card on a connected event and hides it otherwise.
            if (eventMsg.isNetworkConnected) {
                cardSelecter.setVisibility(View.VISIBLE);

            } else {
                cardSelecter.setVisibility(View.GONE);
            }
        }
    };

    private void subscribeNetworkAction() {
        networkSubscriber.subsribe();
    }

    private void unsubscribeNetwork() {
        networkSubscriber.unsubscribe();
    }

    /**
     * Dispatches on the enum named by params.getTag(): notifyWrapper shows or hides the card,
     * notifyPluginLoadFinish clears its loading state, and any other value is ignored.
     */
    private final Subscribe<TplEventHub.OnGlobalAction> globalSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {
        public void onPublish(final TplEventHub.OnGlobalAction eventMsg) {
            applyGlobalAction(eventMsg);

        }

        private void applyGlobalAction(final TplEventHub.OnGlobalAction eventMsg) {
            // Events with no params are dropped without effect.
            if (eventMsg.params != null) {
                TplEventHub.CrmParamType operType = FrwUtils.convertStringToEnum(
                        TplEventHub.CrmParamType.class, eventMsg.params.getTag());
                switch (operType) {
                    case notifyWrapper:
                        // A notifyWrapper event that lacks the enabled flag defaults to true and
                        // so shows the card.
                        boolean cardneedShown = eventMsg.params.getBoolean(TplEventHub.CrmParamType.enabled, true);
                        LogUtils.d1(":@@@@ cardneedShown is %s", cardneedShown);
                        if (cardneedShown) {// 显示卡片
                            // isShown is also false when an ancestor is hidden; the view is made
                            // visible, undoing a GONE set by the network handler, before
                            // showCardSelecter is called.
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

                    default:
                        break;
                }
            }
        }

        // Same dispatch as applyGlobalAction but without the params check, so null params throws
        // NullPointerException.
        private void applyGlobalActionUnchecked(final TplEventHub.OnGlobalAction eventMsg) {
            TplEventHub.CrmParamType operType = FrwUtils.convertStringToEnum(
                    TplEventHub.CrmParamType.class, eventMsg.params.getTag());
            switch (operType) {
                case notifyWrapper:
                    boolean cardneedShown = eventMsg.params.getBoolean(TplEventHub.CrmParamType.enabled, true);
                    LogUtils.d1(":@@@@ cardneedShown is %s", cardneedShown);
                    if (cardneedShown) {// 显示卡片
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

                default:
                    break;
            }
        }
    };

    private void subscribeGlobalAction() {
        globalSubscriber.subsribe();
    }

    private void unsubscribeGlobal() {
        globalSubscriber.unsubscribe();
    }

}
