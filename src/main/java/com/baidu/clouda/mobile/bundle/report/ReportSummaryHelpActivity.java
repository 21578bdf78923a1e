/*
 * Shows a help list for one report card. onCreate reads the "extra_type" string resource id from
 * the framework intent and defaults to the visit card. It then loads the matching raw JSON file
 * into a help entity through RawJsonLoader. The entity's top-level children are copied into a
 * list, wrapped in a ReportSummaryHelpAdapter and set on the injected ListView. loadHelpList
 * repeats the same steps. Both need buildSelfContent to have injected listView first.
 */
package com.baidu.clouda.mobile.bundle.report;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.baidu.clouda.mobile.bundle.report.adapter.ReportSummaryHelpAdapter;
import com.baidu.clouda.mobile.bundle.report.entity.ReportSummaryHelpEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.RawJsonLoader;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class ReportSummaryHelpActivity extends FrwFragment {

    // CHECKSTYLE:OFF
    @ViewInject(R.id.report_summary_help_listview)
    private ListView listView;
    // CHECKSTYLE:ON

    private Activity activity;

    /**
     * Replaced by a new adapter on every load and not reused.
     */
    private ReportSummaryHelpAdapter adapter;

    @Override
    protected void buildSelfContent() {
        // Calls the base implementation before replacing mFragmentView with this screen's layout.
        super.buildSelfContent();

        mFragmentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_report_summary_help, null);
        // Injects listView from the inflated view; onCreate and loadHelpList call setAdapter on it
        // without a null check.
        ViewUtils.inject(this, mFragmentView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        FrwIntent extraIntent = null;
        if (null != getFrwContext()) {
            extraIntent = getFrwContext().getIntent();
        }

        // Used when there is no framework context, no intent or no "extra_type" key.
        int type = R.string.card_report_visit;
        if (null != extraIntent) {
            type = extraIntent.getInt("extra_type", R.string.card_report_visit);
            LogUtils.d1(":@@@ helpType is %s", type);
        }

        ReportSummaryHelpEntity reportSummaryHelpEntity = null;
        // Cases are string resource ids that name the card. Any other id leaves the entity null,
        // so the list keeps whatever adapter it already had.
        switch (type) {
            // 访问类型
            case R.string.card_report_visit:
                reportSummaryHelpEntity = RawJsonLoader.load(getContext(), R.raw.raw_access_help,
                        ReportSummaryHelpEntity.class);
                break;

            // 成交量
            case R.string.card_report_order:
                reportSummaryHelpEntity = RawJsonLoader.load(getContext(), R.raw.raw_order_help,
                        ReportSummaryHelpEntity.class);
                break;

            // 优惠券
            case R.string.card_report_coupon:
                reportSummaryHelpEntity = RawJsonLoader.load(getContext(), R.raw.raw_coupon_help,
                        ReportSummaryHelpEntity.class);
                break;

            default:
                break;
        }

        if (null != reportSummaryHelpEntity) {
            // The loaded JSON must carry a children array; iterating a null array throws
            // NullPointerException.
            final ReportSummaryHelpEntity[] entities = reportSummaryHelpEntity.getChildren();
            final List<ReportSummaryHelpEntity> helpEntities = new ArrayList<>();
            for (final ReportSummaryHelpEntity entity : entities) {
                helpEntities.add(entity);
            }

            // Only the top-level children become rows; their own children are passed along inside
            // each entity.
            adapter = new ReportSummaryHelpAdapter(helpEntities, LayoutInflater.from(getContext()));
            listView.setAdapter(adapter);
            // Asks the new adapter to redraw its rows right after it is attached.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Repeats onCreate's lookup and load, so it can rebuild the list from the current intent after
     * the screen exists.
     */
    private void loadHelpList() {
        FrwIntent extraIntent = null;
        ReportSummaryHelpEntity reportSummaryHelpEntity = null;
        if (null != getFrwContext()) {
            extraIntent = getFrwContext().getIntent();
        }

        int type = R.string.card_report_visit;
        if (null != extraIntent) {
            type = extraIntent.getInt("extra_type", R.string.card_report_visit);
            LogUtils.d1(":@@@ helpType is %s", type);
        }
        switch (type) {
            // 访问类型
            case R.string.card_report_visit:
                reportSummaryHelpEntity = RawJsonLoader.load(getContext(), R.raw.raw_access_help,
                        ReportSummaryHelpEntity.class);
                break;

            // 成交量
            case R.string.card_report_order:
                reportSummaryHelpEntity = RawJsonLoader.load(getContext(), R.raw.raw_order_help,
                        ReportSummaryHelpEntity.class);
                break;

            // 优惠券
            case R.string.card_report_coupon:
                reportSummaryHelpEntity = RawJsonLoader.load(getContext(), R.raw.raw_coupon_help,
                        ReportSummaryHelpEntity.class);
                break;

            default:
                break;
        }

        if (null != reportSummaryHelpEntity) {
            final ReportSummaryHelpEntity[] entities = reportSummaryHelpEntity.getChildren();
            final List<ReportSummaryHelpEntity> helpEntities = new ArrayList<>();
            for (final ReportSummaryHelpEntity entity : entities) {
                helpEntities.add(entity);
            }

            adapter = new ReportSummaryHelpAdapter(helpEntities, LayoutInflater.from(getContext()));
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
