/*
 * Builds the vertical list on the personal page, plus a header row showing the current ZhiDa
 * entity's title, status badge and logo. buildSelfContent inflates the layout and injects the
 * annotated views. It then builds the item list once and hands it to a MineListRecycleAdapter,
 * which reports clicks back to onClick. onClick opens a slidr activity chosen by the item id. The
 * header is filled by updateZhiDaView at build time and whenever the global-action subscriber gets
 * a ZhiDa notification; that subscriber is registered in onCreate and removed in onDestroy.
 */
package com.baidu.clouda.mobile.bundle.personal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.personal.adapter.MineListRecycleAdapter;
import com.baidu.clouda.mobile.bundle.personal.adapter.MineListRecycleAdapter.MineListItem;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.bundle.workbench.widget.LineItemDecoration;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.template.TplEventHub.CrmParamType;
import com.baidu.clouda.mobile.template.TplEventHub.OnGlobalAction;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.ActivityUtils.FrwBusType;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Name: MineListFragment.java
 *
 * Description: 我的页面中纵向的列表;
 */
public class MineListFragment extends FrwFragment implements View.OnClickListener {
    /**
     * Ids stored on each MineListItem and matched in onClick; they only need to differ from each
     * other.
     */
    private static final int ITEM_PLUGIN     = 1;
    private static final int ITEM_MESSAGE    = 2;
    private static final int ITEM_STATISTICS = 3;

    @ViewInject(R.id.mineListRecycler)
    private RecyclerView                          mineListRecycler;
    @ViewInject(R.id.itemImage)
    public ImageView                              mItemImage;
    @ViewInject(R.id.itemText)
    public TextView                               mItemText;
    @ViewInject(R.id.statusText)
    public TextView                               mStatusText;
    private MineListRecycleAdapter adapter;

    // ViewAttributes;
    private int                                   statusPadding         = 0;

    // Data Attributes;
    Context context;
    /**
     * Built lazily by createItems and passed to the adapter in setupRecycler; null until
     * buildSelfContent has run.
     */
    private List<MineListItem>                    items                 = null;

    /**
     * Last entity fetched by updateZhiDaView; it is re-read on every call rather than kept between
     * calls.
     */
    private SimpleZhiDaEntity                     zhiDaEntity;

    @Override
    @SuppressLint("InflateParams")
    protected void buildSelfContent() {
        context = getContext();
        mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_personal_mine_layout, null);
        // Injection must follow inflation: the @ViewInject fields stay null until this runs, which
        // is why setupRecycler and updateZhiDaView check them for null.
        ViewUtils.inject(this, mFragmentView);

        final Context context = this.context;
        items = createItems(context);

        // Read before updateZhiDaView below, which applies this value as the status badge padding
        // on all four sides; reading it afterwards would leave that first render with padding 0.
        statusPadding = context.getResources().getDimensionPixelSize(R.dimen.new_zhida_item_status_padding);
        setupRecycler();

        updateZhiDaView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribed with the application context and paired with unsubscribe in onDestroy, so
        // ZhiDa change events reach this fragment only between those two callbacks.
        globalActionSubscriber.subsribe(getContext().getApplicationContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        globalActionSubscriber.unsubscribe();
    }

    private void setupRecycler() {
        if (mineListRecycler != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            mineListRecycler.setLayoutManager(layoutManager);

            LineItemDecoration decoration = new LineItemDecoration(context, 1);
            decoration.setAlignId(R.id.itemText);
            mineListRecycler.addItemDecoration(decoration);

            adapter = new MineListRecycleAdapter(items);
            adapter.setOnClickListener(this);

            mineListRecycler.setAdapter(adapter);
        }
    }

    /**
     * Re-reads the current entity from ZhiDaHelper on each call and pushes title, status text,
     * status background, left status drawable and logo into the header. When the text views are
     * not injected yet nothing is drawn, so subscriber calls that arrive before buildSelfContent
     * do nothing.
     */
    final void updateZhiDaView() {
        zhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);

        if (this.mItemText != null && this.mStatusText != null) {
            this.mItemText.setText(ZhiDaHelper.getZhiDaTitle(context, zhiDaEntity));

            mStatusText.setText(ZhiDaHelper.getZhiDaStatus(context, zhiDaEntity));
            mStatusText.setBackgroundResource(ZhiDaHelper.getZhiDaStatusBackground(context, zhiDaEntity));
            mStatusText.setCompoundDrawablesWithIntrinsicBounds(
                    ZhiDaHelper.getZhiDaStatusDrawableLeft(context, zhiDaEntity),
                    null, null, null);
            // Padding is applied after setBackgroundResource because setting a background drawable
            // can replace the view's padding with the drawable's own.
            mStatusText.setPadding(statusPadding, statusPadding, statusPadding, statusPadding);

            ImageHelper.getImageLoader().displayImage(ZhiDaHelper.getZhiDaLogo(zhiDaEntity), mItemImage);
        }
    }

    /**
     * Returns the cached list on every call after the first. The list shown holds two entries in
     * this order: statistics first, then plugin, with labels taken from the given context's string
     * resources.
     */
    private List<MineListItem> createItems(Context context) {
        if (items == null) {
            MineListItem plugin = new MineListItem();
            plugin.setId(ITEM_PLUGIN);
            plugin.setItemIconResId(R.drawable.my_plugin);
            plugin.setItemText(context.getString(R.string.mine_my_plugin));

            MineListItem message = new MineListItem();
            message.setId(ITEM_MESSAGE);
            message.setItemIconResId(R.drawable.my_news);
            message.setItemText(context.getString(R.string.mine_my_message));

            MineListItem statistics = new MineListItem();
            statistics.setId(ITEM_STATISTICS);
            statistics.setItemIconResId(R.drawable.my_data);
            statistics.setItemText(context.getString(R.string.mine_my_statistics));

            items = new ArrayList<>();
            items.add(statistics);
            items.add(plugin);
        }

        return items;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        Context context = getContext();
        // Expects the clicked view to carry its MineListItem as its tag; the item id picks the
        // slidr activity to open, and an unmatched id does nothing.
        final MineListItem item = (MineListItem) view.getTag();
        switch (item.getId()) {
            case ITEM_MESSAGE:
                ActivityUtils.startSlidrActivity(context, FrwBusType.raw_slidr_plugin_order_list, null, null);
                break;
            case ITEM_STATISTICS:
                ActivityUtils.startSlidrActivity(context, FrwBusType.raw_stat_list_select, null, null);
                break;
            case ITEM_PLUGIN:
                ActivityUtils.startSlidrActivity(context, FrwBusType.raw_plugin_list_select, null, null);
                break;
            default:
                break;
        }
    }

    /**
     * 如智答信息变更，变更当前界面显示的智答名称和状态
     */
    private final Subscribe<OnGlobalAction> globalActionSubscriber = new Subscribe<OnGlobalAction>() {
        @Override
        public final void onPublish(OnGlobalAction msg) {
            handleGlobalAction(msg);
        }

        // Ignores messages without params and those whose tag converts to null. notifyZhiDaData
        // refreshes the header on the publishing thread. notifyZhiDaInfoChanged is posted through
        // runOnUiThread, and only when the stored context is an Activity; with any other context
        // that event is dropped.
        private void handleGlobalAction(final OnGlobalAction msg) {
            if (msg.params == null) {
                return;
            }

            final CrmParamType crmParamType = FrwUtils.convertStringToEnum(CrmParamType.class, msg.params.getTag());
            if (crmParamType == null) {
                return;
            }

            switch (crmParamType) {
                case notifyZhiDaData:
                    updateZhiDaView();
                    break;
                case notifyZhiDaInfoChanged:
                    if (context != null && context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                updateZhiDaView();
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
