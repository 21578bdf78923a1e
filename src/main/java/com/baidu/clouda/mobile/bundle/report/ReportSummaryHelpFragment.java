/*
 * Shows a list of help entries for one report card. buildSelfContent inflates the layout and
 * injects listView. onCreate then reads "extra_type" from the framework intent, picks one of three
 * raw JSON resources, loads it as a ReportSummaryHelpEntity and shows that entity's children
 * through a ReportSummaryHelpAdapter. The loading code calls listView.setAdapter, so listView must
 * already be injected by buildSelfContent when it runs; loadHelpEntries repeats the same steps.
 */
package com.baidu.clouda.mobile.bundle.report;

import android.annotation.SuppressLint;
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

public class ReportSummaryHelpFragment extends FrwFragment {

    private ReportSummaryHelpAdapter adapter;

    @ViewInject(R.id.report_summary_help_listview)
    private ListView listView;

    @SuppressLint("InflateParams")
    @Override
    protected void buildSelfContent() {
        super.buildSelfContent();

        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // any container; the view is kept in mFragmentView.
        mFragmentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_report_summary_help, null);
        // Fills the @ViewInject fields, including listView, from the inflated view; listView stays
        // null until this call.
        ViewUtils.inject(this, mFragmentView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The framework context or its intent may be absent, and either case falls back to the
        // visit help.
        FrwIntent it = null;
        if (getFrwContext() != null) {
            it = getFrwContext().getIntent();
        }
        ReportSummaryHelpEntity helps = null;
        // The type is a string resource id used only as a key; card_report_visit is the default
        // both when there is no intent and when the extra is missing.
        int helpType = R.string.card_report_visit;
        if (it != null) {
            helpType = it.getInt("extra_type", R.string.card_report_visit);
            LogUtils.d1(":@@@ helpType is %s", helpType);
        }
        // Any other id matches no case and leaves helps null.
        switch (helpType) {
        case R.string.card_report_visit:
            helps = RawJsonLoader.load(getContext(), R.raw.raw_access_help, ReportSummaryHelpEntity.class);
            break;
        case R.string.card_report_order:
            helps = RawJsonLoader.load(getContext(), R.raw.raw_order_help, ReportSummaryHelpEntity.class);
            break;
        case R.string.card_report_coupon:
            helps = RawJsonLoader.load(getContext(), R.raw.raw_coupon_help, ReportSummaryHelpEntity.class);
            break;
        }
        // When helps is null, whether from an unmatched type or from the loader, no adapter is set
        // and the list stays empty.
        if (helps != null) {
            ReportSummaryHelpEntity[] array = helps.getChildren();
            List<ReportSummaryHelpEntity> data = new ArrayList<ReportSummaryHelpEntity>();
            // Copies the children array into a list; getChildren must return a non-null array or
            // the loop throws.
            for (ReportSummaryHelpEntity r : array) {
                data.add(r);
            }
            adapter = new ReportSummaryHelpAdapter(data, LayoutInflater.from(getContext()));
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs the same steps as onCreate; each call builds a fresh adapter and replaces the one on
     * listView.
     */
    private void loadHelpEntries() {
        FrwIntent it = null;
        if (getFrwContext() != null) {
            it = getFrwContext().getIntent();
        }
        ReportSummaryHelpEntity helps = null;
        int helpType = R.string.card_report_visit;
        if (it != null) {
            helpType = it.getInt("extra_type", R.string.card_report_visit);
            LogUtils.d1(":@@@ helpType is %s", helpType);
        }
        switch (helpType) {
        case R.string.card_report_visit:
            helps = RawJsonLoader.load(getContext(), R.raw.raw_access_help, ReportSummaryHelpEntity.class);
            break;
        case R.string.card_report_order:
            helps = RawJsonLoader.load(getContext(), R.raw.raw_order_help, ReportSummaryHelpEntity.class);
            break;
        case R.string.card_report_coupon:
            helps = RawJsonLoader.load(getContext(), R.raw.raw_coupon_help, ReportSummaryHelpEntity.class);
            break;
        }
        if (helps != null) {
            ReportSummaryHelpEntity[] array = helps.getChildren();
            List<ReportSummaryHelpEntity> data = new ArrayList<ReportSummaryHelpEntity>();
            for (ReportSummaryHelpEntity r : array) {
                data.add(r);
            }
            adapter = new ReportSummaryHelpAdapter(data, LayoutInflater.from(getContext()));
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

}
