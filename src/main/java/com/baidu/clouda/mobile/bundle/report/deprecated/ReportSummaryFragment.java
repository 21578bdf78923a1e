/*
 * Loads two report series for the current entity and draws each as a line chart: a summary series
 * and an "at" series requested as keyword visits. onCreate subscribes to network events and calls
 * refreshAll, which queues both loads through the DataManager with loadDataListener as callback.
 * The listener stores each response in summaryData or atData, sets the chart's no-data text with
 * showNoDataText and redraws through renderChart, which builds entries and lets updateChartView
 * set units, labels and zoom. Popup buttons change the selected range and type ids, which
 * onSpinnerItemSelected turns into either a reload or a redraw of the cached response.
 */
package com.baidu.clouda.mobile.bundle.report.deprecated;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.report.ReportMarkerView;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.component.CptScrollView;
import com.baidu.clouda.mobile.component.popupButton.PopupAdapter;
import com.baidu.clouda.mobile.component.popupButton.PopupButton;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaReportList;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.sumeru.sso.BaiduAppSSOJni;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportSummaryFragment extends FrwFragment implements View.OnClickListener {

    /**
     * Passed to loadData and echoed back to loadDataListener; every method that takes a requestId
     * compares against this to choose the summary chart, cache, range and type, and treats any
     * other id as the "at" series.
     */
    private static final int SUMMARY_REQUEST_ID = 1793;

    private static final int AT_REQUEST_ID = 1794;

    /**
     * Used both as the series line width and as the chart border width in initCharts.
     */
    private static final float LINE_WIDTH = 0.7f;

    private static final int BORDER_COLOR = 0xffc4c4c4;

    private static final int GRID_COLOR = 0xffc9c9c9;

    private static final int LINE_COLOR = 0xff68db7d;

    private static final int FILL_COLOR = 0xff68db7d;

    private static final int AXIS_TEXT_COLOR = 0xff6b6b6b;

    private static final float AXIS_TEXT_SIZE = 10f;

    /**
     * Handed to setMinYAxisMaximum on both charts in initCharts.
     */
    private static final float MIN_Y_AXIS_MAXIMUM = 20;

    /**
     * Number of x labels meant to fit on screen; updateChartView divides the value count by this
     * (or by HOUR_VIEW_COUNT) to get the horizontal scale, e.g. 14 daily values give 14 / 7 = 2.
     */
    private static final int DAY_VIEW_COUNT = 7;

    private static final int HOUR_VIEW_COUNT = 24;

    private static final int LABEL_SPACING = 1;

    /**
     * In hour mode this becomes the x axis label modulus, so a label is drawn on every fourth
     * hourly point instead of on each one.
     */
    private static final int HOUR_LABEL_MODULUS = 4;

    private static final int HOUR_LABEL_COLOR = 0xff6dd680;

    /**
     * Server error code that showNoDataText maps to the invalid date/time text; any other non-zero
     * code gets the generic invalid data text.
     */
    private static final int ERROR_INVALID_DATE_TIME = 70132;

    /**
     * Success marker: showNoDataText keeps the cached response and restores the plain no-data text
     * when given this value.
     */
    private static final int NO_ERROR = 0;

    private static int TEXT_PRESS_SELECTOR = R.drawable.order_popup_text_press_selector;

    private static int TEXT_NORMAL_SELECTOR = R.drawable.order_popup_text_normal_selector;

    private static int CONFIRM_NORMAL_SELECTOR = R.drawable.order_popup_confrim_normal_selector;

    private static int CONFIRM_PRESS_SELECTOR = R.drawable.order_popup_confrim_press_selector;

    private static int BACKGROUND_NORMAL_SELECTOR = R.drawable.order_popup_background_normal_selector;

    private static int BACKGROUND_PRESS_SELECTOR = R.drawable.order_popup_background_press_selector;

    /**
     * These three colors are static and are overwritten from resources by initPopupAdapter,
     * initDatePopup and initCascadePopup each time they run, so every instance shares the last
     * values read.
     */
    private static int POPUP_BG_COLOR = 0;

    private static int TEXT_NORMAL_COLOR = 0;

    private static int TEXT_PRESS_COLOR = 0;

    /**
     * Every option id whose text goes into idToText and textToId in initIdMaps; an id shown in a
     * popup but missing here maps to null in toStringArray, and its selection cannot be turned
     * back into an id.
     */
    private static final int[] ALL_ITEMS = new int[] {
            // STR_ID of DATE_RANGE
            R.string.wheel_item_last_seven_day,
            R.string.wheel_item_last_fourteen_day,
            R.string.wheel_item_last_thirty_day,
            R.string.wheel_item_yesterday,
            R.string.wheel_item_last_three_day,
            // STR_ID of TYPE
            R.string.wheel_item_pv, R.string.wheel_item_uv,
            R.string.wheel_item_add_customer,
            R.string.wheel_item_total_customer
    };

    /**
     * Child options under the "by date" parent of the summary date popup, and the only choices of
     * the at date popup.
     */
    private static final int[] DATE_RANGE_ITEMS = new int[] {
            R.string.wheel_item_last_seven_day, R.string.wheel_item_last_fourteen_day,
            R.string.wheel_item_last_thirty_day,
    };

    /**
     * Child options under the "by hour" parent; isHourId recognises exactly these two ids.
     */
    private static final int[] HOUR_RANGE_ITEMS = new int[] {
            R.string.wheel_item_yesterday, R.string.wheel_item_last_three_day
    };

    /**
     * Parent rows of the summary date popup; initDatePopup gives DATE_RANGE_ITEMS to
     * report_by_date and HOUR_RANGE_ITEMS to any other entry.
     */
    private static final int[] REPORT_MODE_ITEMS = new int[] {
            R.string.report_by_date, R.string.report_by_hour
    };

    /**
     * Type choices for the summary chart while a day range is selected.
     */
    private static final int[] TYPE_ITEMS = new int[] {
            R.string.wheel_item_pv, R.string.wheel_item_uv,
            R.string.wheel_item_add_customer,
            R.string.wheel_item_total_customer
    };

    /**
     * Type choices for the summary chart in hour mode and for the at chart, which both offer only
     * PV and UV.
     */
    private static final int[] PV_UV_ITEMS = new int[] {
            R.string.wheel_item_pv, R.string.wheel_item_uv
    };

	/**
	 * Error banner; setNetErrorVisible shows it only when its argument is false, i.e. when the
	 * network is reported as down.
	 */
	@ViewInject(R.id.netError)
    private View netErrorView;

    @ViewInject(R.id.summaryChart)
    private LineChart summaryChart;

    @ViewInject(R.id.atChart)
    private LineChart atChart;

    /**
     * Marker views are created in initCharts and switched between time and person units by
     * updateChartView; they must exist before any render.
     */
    private ReportMarkerView summaryMarkerView;

    private ReportMarkerView atMarkerView;

    @ViewInject(R.id.summaryUnit)
    private TextView summaryUnitText;

    @ViewInject(R.id.atUnit)
    private TextView atUnitText;

    /**
     * Unit captions read in buildSelfContent; timeUnit is shown for the PV type (isTimeId) and
     * personUnit for all other types.
     */
    private String personUnit;

    private String timeUnit;

    /**
     * Last successful response for each chart; showNoDataText sets it to null on any error code,
     * and renderChart and openDetail read it.
     */
    private ZhiDaReportList summaryData;

    private ZhiDaReportList atData;

    /**
     * Read once in buildSelfContent; when null, the load methods skip the request and render an
     * empty chart instead.
     */
    private SimpleZhiDaEntity currentZhiDaEntity;

    /**
     * The inflated root view itself, cast in buildSelfContent, which popupClickListener scrolls
     * before opening an at popup.
     */
    private CptScrollView scrollView;

    /**
     * True from the start to the end of a scroll animation; clicks on the at buttons are ignored
     * while it is set, so a second tap cannot start a second animation.
     */
    private boolean scrollAnimating = false;

    // Scrolls the popup button into view before opening its popup
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        // Runs only for PopupButtons that have an inner listener; it either opens the popup at
        // once or first animates the scroll view, then calls the button's own listener.
        @Override
        public final void onClick(View view) {
            if (ReportSummaryFragment.this.scrollAnimating
                    || ReportSummaryFragment.this.scrollView == null
                    || view == null
                    || !(view instanceof PopupButton))
                return;
            final PopupButton popupButton = (PopupButton) view;
            final View.OnClickListener innerListener =
                    popupButton.getInnerOnClickListener();
            if (innerListener == null)
                return;
            // A positive delta means the scroll view still has to move down; the animation runs
            // scrollY from its current value j to j + i.
            int i = ReportSummaryFragment.this.scrollView.computeScrollDelta();
            int j = ReportSummaryFragment.this.scrollView.getScrollY();
            LogUtils.d1("scrollDelta=" + i + ",currentScrollY=" + j
                    + ",mOnScrollAnimation=" + ReportSummaryFragment.this.scrollAnimating);
            if (i > 0) {
                final ObjectAnimator animator =
                        ObjectAnimator.ofInt(ReportSummaryFragment.this
                                .scrollView, "scrollY", new int[] {
                                j, j + i
                        });
                // Duration is half a millisecond per pixel of delta, e.g. a delta of 300 gives a
                // 150 ms scroll.
                animator.setDuration((long) (0.5f * i));
                // The popup is opened only in onAnimationEnd, after the scroll has finished; an
                // exception from the inner listener is logged so the flag is still cleared.
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public final void onAnimationCancel(Animator anim) {
                    }

                    @Override
                    public final void onAnimationEnd(Animator anim) {
                        try {
                            innerListener.onClick(popupButton);
                        } catch (Exception e) {
                            LogUtils.d1("e=" + e);
                        }
                        ReportSummaryFragment.this.scrollAnimating = false;
                    }

                    @Override
                    public final void onAnimationRepeat(Animator anim) {
                    }

                    @Override
                    public final void onAnimationStart(Animator anim) {
                        ReportSummaryFragment.this.scrollAnimating = true;
                    }
                });
                animator.start();
                return;
            }
            // No scroll is needed, so the popup opens immediately and the busy flag stays cleared.
            innerListener.onClick(popupButton);
            ReportSummaryFragment.this.scrollAnimating = false;
        }
    };

    /**
     * Subscribed in onCreate and unsubscribed in onDestroy; each network change event goes to
     * handleNetworkAction.
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber =
            new Subscribe<TplEventHub.OnNetworkAction>() {
                @Override
                public final void onPublish(TplEventHub.OnNetworkAction action) {
                    handleNetworkAction(action);
                }

            };

    /**
     * Lookup tables built by initIdMaps: popups hold localised texts, and textToId converts a
     * chosen text back to its resource id; if two ids had the same text, the later one in
     * ALL_ITEMS would win in textToId.
     */
    SparseArray<String> idToText;

    Map<String, Integer> textToId;

    /**
     * Single mutable list backing the child adapter of the date popup; parent clicks replace its
     * contents in place so the adapter shows them after notifyDataSetChanged.
     */
    List<String> childItems;

    @ViewInject(R.id.summaryDateSpinner)
    private PopupButton summaryDateSpinner;

    /**
     * Only one of these two type buttons is visible at a time; onSpinnerItemSelected shows the
     * hour variant when the summary range is an hour range.
     */
    @ViewInject(R.id.summaryTypeDateSpinner)
    PopupButton summaryTypeDateSpinner;

    @ViewInject(R.id.summaryTypeHourSpinner)
    PopupButton summaryTypeHourSpinner;

    @ViewInject(R.id.atDateSpinner)
    private PopupButton atDateSpinner;

    @ViewInject(R.id.atTypeSpinner)
    private PopupButton atTypeSpinner;

    private String dateFormat;

    private String hourFormat;

    /**
     * Selections are kept as string resource ids, not texts; defaults are last seven days and PV,
     * and openDetail passes these same ids to the detail screen.
     */
    int summaryDateRange = R.string.wheel_item_last_seven_day;

    int summaryType = R.string.wheel_item_pv;

    int atDateRange = R.string.wheel_item_last_seven_day;

    int atType = R.string.wheel_item_pv;

    /**
     * Both request ids go through the same path; a result that is not a single-item list is
     * ignored, and any exception while handling it is logged rather than propagated.
     */
    private DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {

        @Override
        public final void onLoadDataComplete(int id,
                List<?> dataList) {
            try {
                LogUtils.d1("id=" + id + ",dataList="
                        + dataList);
                switch (id) {
                    case ReportSummaryFragment.SUMMARY_REQUEST_ID:
                    case ReportSummaryFragment.AT_REQUEST_ID:
                        if (dataList != null
                                && dataList.size() == 1) {
                            ZhiDaReportList reportList = (ZhiDaReportList) dataList
                                    .get(0);
                            if (reportList != null
                                    && !ZhiDaProtocol
                                            .isErrorResponse(reportList)) {
                                    // The response is cached first so that renderChart, called
                                    // after the no-data text is reset, draws from it.
                                    if (ReportSummaryFragment.SUMMARY_REQUEST_ID == id) {
                                		ReportSummaryFragment.this.summaryData = reportList;
                                    } else {
                                    	ReportSummaryFragment.this.atData = reportList;
                                    }
                                    showNoDataText(
                                            id,
                                            NO_ERROR);
                                    renderChart(id);
                            } else {
                                // Error responses are handed to ZhiDaHelper.checkUserValid before
                                // the code is logged and shown.
                                ZhiDaHelper.checkUserValid(
                                        getContext(),
                                        reportList);
                                LogUtils
                                        .d1("id="
                                                + id
                                                + "error_code="
                                                + reportList.errorCode
                                                + ",error_msg="
                                                + reportList.errorMsg);
                                // The error code string is parsed through CommonUtils.parseInt; a
                                // non-zero result makes showNoDataText clear the cache, so
                                // renderChart then draws empty data with the error text.
                                int i = CommonUtils
                                        .parseInt(
                                                reportList.errorCode,
                                                3);
                                showNoDataText(id,
                                        i);
                                renderChart(id);
                            }
                            // Any response, good or bad, means the server was reached, so the
                            // network error banner is hidden.
                            setNetErrorVisible(true);
                        }
                        break;
                }
            } catch (Exception e) {
                LogUtils.e1("e=" + e);
            }
        }

        // Transport failures follow the same steps as an error response: the DataError code picks
        // the text, clears the cache when non-zero, and the chart is redrawn.
        @Override
        public final void onLoadDataError(int id,
                DataManager.DataError error) {
            LogUtils.d1("id=" + id + ",error="
                    + error);
            showNoDataText(id,
                    error.getErrorCode());
            renderChart(id);
        }

    };

    /**
     * Remember the parent and child rows last chosen in the date popup, so that switching back to
     * that parent restores the child highlight.
     */
    int parentPressPosition = 0;

    int childPressPosition = 0;

    /**
     * Builds the view and must finish its steps in order: inject views, read strings, configure
     * charts (creating marker views), build the id maps, then the popups, whose item texts come
     * from toStringArray and need the maps. Only the two at buttons get popupClickListener.
     */
    @Override
    public void buildSelfContent() {
        Context context = getContext();

        mFragmentView = LayoutInflater.from(context).inflate(
                R.layout.fragment_report_summary, null);
        scrollView = (CptScrollView) mFragmentView;

        // Fills every @ViewInject field and binds the @OnClick handler; before this all those
        // fields are null.
        ViewUtils.inject(this, mFragmentView);

        dateFormat = context.getString(R.string.report_date_format);
        hourFormat = context.getString(R.string.report_hour_format);
        personUnit = context.getString(R.string.report_person_unit);
        timeUnit = context.getString(R.string.report_time_unit);

        currentZhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
        // Starts with the error banner hidden when connected and shown when not.
        setNetErrorVisible(CrmApplication.isNetworkConnected());

        initCharts();

        initIdMaps(context);

        initDatePopup();
        initPopupAdapter(summaryTypeDateSpinner, toStringArray(TYPE_ITEMS));
        initPopupAdapter(summaryTypeHourSpinner, toStringArray(PV_UV_ITEMS));
        initPopupAdapter(atDateSpinner, toStringArray(DATE_RANGE_ITEMS));
        initPopupAdapter(atTypeSpinner, toStringArray(PV_UV_ITEMS));

        atDateSpinner.setOnClickListener(popupClickListener);
        atTypeSpinner.setOnClickListener(popupClickListener);
    }

    /**
     * One styled series: no point circles or value labels, straight segments, and a gradient fill
     * in the line color at alpha 60 out of 255.
     */
    private static LineDataSet createLineDataSet(ArrayList<Entry> entries) {
        LineDataSet dataSet = new LineDataSet(entries, null);
        dataSet.setDrawCircles(false);

        dataSet.setColor(LINE_COLOR);
        dataSet.setLineWidth(LINE_WIDTH);

        dataSet.setDrawCubic(false);
        dataSet.setDrawValues(false);

        dataSet.setDrawFilled(true);
        dataSet.setFillColor(FILL_COLOR);

        dataSet.setFillAlpha(60);
        dataSet.setDrawFilledWithGradient(true);
        return dataSet;
    }

    /**
     * Gives both charts the same axis, border and touch settings; dragging is on but scaling is
     * off, so the user pans horizontally through the zoom that updateChartView sets.
     */
    private void initCharts() {
        Context context = getContext();
        LineChart[] allCharts = new LineChart[] {
                summaryChart, atChart
        };
        for (int i = 0; i < allCharts.length; i++) {
            LineChart chart = allCharts[i];
            // 左侧显示
            chart.getAxisLeft().setEnabled(true);
            chart.getAxisLeft().setDrawGridLines(true);
            chart.getAxisLeft().setGridColor(GRID_COLOR);
            chart.getAxisLeft().setStartAtZero(true);
            chart.getAxisLeft().setTextColor(AXIS_TEXT_COLOR);
            chart.getAxisLeft().setTextSize(AXIS_TEXT_SIZE);
            // Y axis labels drop the fraction, e.g. 12.8 is shown as "12".
            chart.getAxisLeft().setValueFormatter(new ValueFormatter() {
                @Override
                public final String getFormattedValue(
                        float value) {
                    return String.valueOf((int) value);
                }
            });
            // 右侧不显示
            chart.getAxisRight().setEnabled(false);
            // X轴在下方
            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            chart.getXAxis().setDrawGridLines(true);
            chart.getXAxis().setGridColor(GRID_COLOR);
            // X轴两侧不留空隙
            chart.getXAxis().setAvoidFirstLastClipping(true);
            // X轴显示信息间隔1
            chart.getXAxis().setSpaceBetweenLabels(LABEL_SPACING);
            chart.getXAxis().setTextColor(AXIS_TEXT_COLOR);
            chart.getXAxis().setTextSize(AXIS_TEXT_SIZE);
            // 不调整X轴显示信息
            chart.getXAxis()
                    .setAdjustXLabels(false);
            // 关闭图例
            chart.getLegend().setEnabled(false);
            // 边框
            chart.setDrawBorders(true);
            chart.setBorderColor(BORDER_COLOR);
            chart.setBorderWidth(LINE_WIDTH);
            chart.setDrawBorderTopRight(false);
            // 设置选中效果
            chart.setTouchEnabled(true);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setHighlightEnabled(true);
            // 单击高亮
            chart.setHighlightIndicatorEnabled(false);

            // Each chart gets its own marker view; updateChartView later picks the matching one by
            // comparing chart with summaryChart.
            if (chart == summaryChart) {
                summaryMarkerView = new ReportMarkerView(context,
                        R.layout.widget_report_marker_view);

                chart.setMarkerView(summaryMarkerView);
            } else {
                atMarkerView = new ReportMarkerView(context,
                        R.layout.widget_report_marker_view);

                chart.setMarkerView(atMarkerView);
            }
            // 滚动
            chart.setDragEnabled(true);
            chart.setScaleEnabled(false);
            // 不显示描述
            chart.setDescription("");
            // 图表透明
            chart.setDrawGridBackground(false);

            // Default empty text; showNoDataText replaces it per load outcome.
            chart.setNoDataText(context.getString(R.string.report_no_data));

            chart.setMinYAxisMaximum(MIN_Y_AXIS_MAXIMUM);
        }

    }

    /**
     * Called after every setData: sets unit captions, label spacing and horizontal zoom for the
     * current range and type, then scrolls back to the first point and clears any highlight.
     */
    private void updateChartView(LineChart chart, int dateRangeId,
            int typeId) {
        if (chart == null)
            return;

        boolean timeUnit = isTimeId(typeId);
        if (chart == summaryChart) {
            summaryMarkerView.setUnitType(timeUnit);
            summaryUnitText.setText(timeUnit ? this.timeUnit : personUnit);
        } else {
            atMarkerView.setUnitType(timeUnit);
            atUnitText.setText(timeUnit ? this.timeUnit : personUnit);
        }

        // 按小时显示
        boolean byHour = isHourId(dateRangeId);
        // 期望看到的labels数量
        int maxXAxisLabel = byHour ? HOUR_VIEW_COUNT : DAY_VIEW_COUNT;
        chart.getXAxis().mAxisLabelModulus =
                byHour ? HOUR_LABEL_MODULUS : LABEL_SPACING;
        // In hour mode every 24th label is drawn as a major label in HOUR_LABEL_COLOR; in day mode
        // the modulus is 0 and the normal axis color is used.
        chart.getXAxis().setMajorLabelMudulus(byHour ? HOUR_VIEW_COUNT : 0);
        chart.getXAxis().setMajorLabelTextColor(
                byHour ? HOUR_LABEL_COLOR : AXIS_TEXT_COLOR);
        // 横向缩放视图
        float scaleX = chart.getValueCount() / ((float) maxXAxisLabel);
        chart.setScaleMinima(scaleX, 1f);
        chart.moveViewToX(0);
        chart.highlightValues(null);
        // Zooming by the ratio of target to current scale lands on the target, e.g. current 2 and
        // target 3 zoom by 1.5; the zoom is anchored at 0,0.
        Matrix newMatrix = chart.getViewPortHandler().zoom(
                scaleX / chart.getScaleX(), 1, 0, 0);
        chart.getViewPortHandler().refresh(newMatrix, chart, true);

        LogUtils
                .d1("maxXAxisLabel=" + maxXAxisLabel + ",scaleX="
                        + scaleX + ",newScaleX=" + chart.getScaleX()
                        + ",newMatrix=" + newMatrix);
    }

    /**
     * Subscribes with the application context, then starts both loads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        networkSubscriber.subsribe(getContext().getApplicationContext());

        refreshAll();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Unsubscribing here stops network events from reaching this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        networkSubscriber.unsubscribe();
    }

    /**
     * The two detail links open the detail screen for their series; the reload control hands off
     * to ActivityUtils.gotoSettingUi.
     */
    @OnClick({
            R.id.summaryDetail, R.id.atDetail, R.id.errorReload
    })
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.summaryDetail:
                openDetail(SUMMARY_REQUEST_ID);
                break;
            case R.id.atDetail:
                openDetail(AT_REQUEST_ID);
                break;
            case R.id.errorReload:
                ActivityUtils.gotoSettingUi(getContext());
                break;
        }
    }

    /**
     * The banner always follows the reported state, but both series are reloaded only when the
     * network comes back.
     */
    private void handleNetworkAction(
            TplEventHub.OnNetworkAction action) {
        LogUtils.d1("isNetworkConnected="
                + action.isNetworkConnected);
        setNetErrorVisible(action.isNetworkConnected);
        if (action.isNetworkConnected) {
            refreshAll();
        }
    }

    /**
     * The two loads run independently; each redraws its own chart when its result arrives.
     */
    private void refreshAll() {
        loadSummaryData();
        loadAtData();
    }

    /**
     * The argument means "network is fine": true hides the banner and false shows it.
     */
    private void setNetErrorVisible(boolean visible) {
        if (netErrorView != null) {
            netErrorView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The intent carries the category name, the selected range and type ids, a title made of the
     * series name and the detail suffix, and the cached entities; the list extra is added only
     * when the cache holds at least one entry.
     */
    private void openDetail(int requestId) {
        Context context = getContext();

        ZhiDaReportList.ReportCategory category =
                requestId == SUMMARY_REQUEST_ID ? ZhiDaReportList.ReportCategory.CATEGORY_SUMMARY
                        : ZhiDaReportList.ReportCategory.CATEGORY_AT_ZHIDA;
        FrwIntent.Builder builder =
                new FrwIntent.Builder(context, null).setString(
                        "extra_category_id",
                        category.name())
                        .setInt("extra_date",
                                requestId == SUMMARY_REQUEST_ID ? this.summaryDateRange
                                        : this.atDateRange)
                        .setInt(
                                "extra_type",
                                requestId == SUMMARY_REQUEST_ID ? this.summaryType
                                        : this.atType);

        Intent intent = builder.build();
        String showName =
                context.getString(requestId == SUMMARY_REQUEST_ID ? R.string.report_summary
                        : R.string.report_at_zhida)
                        + context.getString(R.string.report_detail);
        intent.putExtra("user_name", showName);

        ZhiDaReportList data =
                requestId == SUMMARY_REQUEST_ID ? this.summaryData :
                        this.atData;
        if (data != null && data.list != null
                && data.list.length > 0) {
            ArrayList<ZhiDaReportList.ZhiDaReportEntity> financeDetailList =
                    new ArrayList<ZhiDaReportList.ZhiDaReportEntity>();
            // The array is copied into an ArrayList because putParcelableArrayListExtra accepts
            // only ArrayList.
            List<ZhiDaReportList.ZhiDaReportEntity> asList = Arrays.asList(data.list);
            financeDetailList.addAll(asList);
            intent.putParcelableArrayListExtra(
                    "extra_list", financeDetailList);
        }

        ActivityUtils.startHoriSlidrActivity(getContext(),
                ActivityUtils.FrwBusType.raw_slidr_plugin_report_analyse_detail, null, intent);
    }

    /**
     * Same label rule as in renderChart: strings longer than 8 characters are hourly, giving the
     * day (characters 6–7) on every 24th index and the hour (characters 8–9) otherwise;
     * 8-character strings become characters 4–5, a dot, then 6–7. Non-empty strings shorter than 8
     * characters throw StringIndexOutOfBoundsException.
     */
    private String formatDateLabel(int index, String date) {
        if (!TextUtils.isEmpty(date)) {
            if (date.length() > 8) {
                // 整点小时
                if (index % 24 == 0)
                    date = String.format(dateFormat, date.substring(6, 8));
                else
                    date = String.format(hourFormat, date.substring(8, 10));
            } else {
                date =
                        date.substring(4, 6)
                                + "."
                                + date.substring(6, 8);
            }
        }
        return date;
    }

    /**
     * Selects chart, cache, range and type by request id; with data it builds one x label and one
     * entry per list item, otherwise it sets empty LineData so the chart shows its no-data text.
     * updateChartView runs in both cases.
     */
    final void renderChart(int requestId) {
        LineChart chart = requestId == SUMMARY_REQUEST_ID ? summaryChart : atChart;

        ZhiDaReportList data =
                requestId == SUMMARY_REQUEST_ID ? this.summaryData :
                        this.atData;
        int dateRangeId =
                requestId == SUMMARY_REQUEST_ID ? this.summaryDateRange :
                        this.atDateRange;
        int typeId =
                requestId == SUMMARY_REQUEST_ID ? this.summaryType : this.atType;

        if (data != null && data.list != null
                && data.list.length > 0) {
            ZhiDaReportList.ReportType reportType = toReportType(typeId);

            ArrayList<String> xvalues = new ArrayList<String>();
            ArrayList<Entry> entries = new ArrayList<Entry>();

            for (int i = 0; i < data.list.length; i++) {
                @SuppressWarnings("PMD.AvoidInstantiatingObjectsInLoops")
                ZhiDaReportList.ZhiDaReportEntity entity = data.list[i];

                String date = entity.date;
                // Empty or null dates are added to the labels unchanged.
                if (!TextUtils.isEmpty(date)) {
                    if (date.length() > 8) {
                        // 整点小时
                        if (i % 24 == 0)
                            date = String.format(dateFormat, date.substring(6, 8));
                        else
                            date = String.format(hourFormat, date.substring(8, 10));
                    } else {
                        date =
                                date.substring(4, 6)
                                        + "."
                                        + date.substring(6, 8);
                    }
                }
                xvalues.add(date);

                // The value for the selected type is parsed with Float.valueOf; text that is not a
                // number throws NumberFormatException, which the load listener catches and logs.
                float value = Float.valueOf(entity.getValue(reportType));
                // The x index i matches position i in xvalues, so label and value stay paired.
                entries.add(new Entry(value, i));
            }

            LineDataSet set1 = createLineDataSet(entries);
            final LineData data2 = new LineData(xvalues, set1);
            chart.setData(data2);
        } else {
            chart.setData(new LineData());
        }

        updateChartView(chart, dateRangeId, typeId);

    }

    /**
     * Any non-zero code clears the matching cache so the next renderChart draws nothing; 0 gives
     * the plain no-data text, ERROR_INVALID_DATE_TIME its own text, and any other code the invalid
     * data text.
     */
    private void showNoDataText(int requestId, int errorCode) {
        LineChart chart = requestId == SUMMARY_REQUEST_ID ? summaryChart : atChart;

        if (errorCode != NO_ERROR) {
            if (requestId == SUMMARY_REQUEST_ID) {
                summaryData = null;
            } else {
                atData = null;
            }
        }
        int strId = R.string.report_no_data;
        switch (errorCode) {
            case NO_ERROR:
                break;
            case ERROR_INVALID_DATE_TIME:
                strId = R.string.report_invalid_date_time;
                break;
            default:
                strId = R.string.report_invalid_data;
                break;
        }

        chart.setNoDataText(getContext().getString(strId));
    }

    /**
     * Unknown ids fall back to TYPE_PV.
     */
    private static ZhiDaReportList.ReportType toReportType(int typeId) {
        ZhiDaReportList.ReportType type = ZhiDaReportList.ReportType.TYPE_PV;
        switch (typeId) {
            case R.string.wheel_item_pv:
                type = ZhiDaReportList.ReportType.TYPE_PV;
                break;
            case R.string.wheel_item_uv:
                type = ZhiDaReportList.ReportType.TYPE_UV;
                break;
            case R.string.wheel_item_add_customer:
                type = ZhiDaReportList.ReportType.TYPE_ADD_CUSTOMER;
                break;
            case R.string.wheel_item_total_customer:
                type = ZhiDaReportList.ReportType.TYPE_TOTAL_CUSTOMER;
                break;
        }
        return type;
    }

    /**
     * Returns the start offset for CommonUtils.getDateBefore, e.g. last seven days gives -7 and
     * yesterday -1; unknown ids give 0.
     */
    private static int dateRangeToDays(int dateRangeId) {
        int ret = 0;
        switch (dateRangeId) {
            case R.string.wheel_item_last_seven_day:
                ret = -7;
                break;
            case R.string.wheel_item_last_fourteen_day:
                ret = -14;
                break;
            case R.string.wheel_item_last_thirty_day:
                ret = -30;
                break;
            case R.string.wheel_item_yesterday:
                ret = -1;
                break;
            case R.string.wheel_item_last_three_day:
                ret = -3;
                break;
        }
        return ret;
    }

    /**
     * Only yesterday and last three days select hourly data, a flag of 1 in loadSummaryData, and
     * the hourly x axis.
     */
    public static boolean isHourId(int textId) {
        return textId == R.string.wheel_item_yesterday || textId == R.string.wheel_item_last_three_day;
    }

    /**
     * Only PV is shown with the time unit; UV and both customer types use the person unit.
     */
    public static boolean isTimeId(int textId) {
        return textId == R.string.wheel_item_pv;
    }

    /**
     * Without a current entity the chart is drawn from whatever is cached; otherwise the request
     * asks for hourly data (flag 1) for hour ranges and daily data (flag 0) otherwise, and the
     * result arrives in loadDataListener under SUMMARY_REQUEST_ID.
     */
    final void loadSummaryData() {
        if (currentZhiDaEntity == null) {
            renderChart(SUMMARY_REQUEST_ID);
        } else {
            DataParam reportDataParam =
                    buildReportParam(dateRangeToDays(summaryDateRange), isHourId(summaryDateRange) ? 1
                            : 0);

            // Copies the common parameters and adds the request type for this series.
            DataParam reportDataParam2 =
                    new DataParam.Builder(reportDataParam).setInt(
                            DataParam.DataParamType.dpt_type,
                            ZhiDaProtocol.ZhiDaType.status_customer_general)
                            .build();

            getFrwContext().getDataManager().loadData(SUMMARY_REQUEST_ID,
                    reportDataParam2, 2);
        }
    }

    /**
     * The at series always requests flag 0, since its range popup offers only day ranges.
     */
    final void loadAtData() {
        if (currentZhiDaEntity == null) {
            renderChart(AT_REQUEST_ID);
        } else {
            DataParam reportDataParam = buildReportParam(dateRangeToDays(atDateRange), 0);
            DataParam reportDataParam2 =
                    new DataParam.Builder(reportDataParam).setInt(
                            DataParam.DataParamType.dpt_type,
                            ZhiDaProtocol.ZhiDaType.status_keyword_visit)
                            .build();

            getFrwContext().getDataManager().loadData(AT_REQUEST_ID,
                    reportDataParam2, 2);
        }
    }

    /**
     * The range runs from getDateBefore(dayAgo) to getDateBefore(-1), e.g. dayAgo -7 gives a start
     * seven days back by that offset; order is fixed at 1 and loadDataListener is attached. If
     * building throws, the error is logged and null is returned.
     */
    private DataParam buildReportParam(int dayAgo, int flag) {
        DataParam reportDataParam = null;
        try {
            String start = CommonUtils.getDateBefore(dayAgo);
            String end = CommonUtils.getDateBefore(-1);

            reportDataParam =
                    new DataParam.Builder()
                            .setBoolean(
                                    DataParam.DataParamType.dpt_is_array,
                                    false)
                            .setOnLoadDataListener(loadDataListener)
                            .setString(ZhiDaProtocol.ZhiDaParam.app_id,
                                    currentZhiDaEntity.app_id)
                            .setString(ZhiDaProtocol.ZhiDaParam.start, start)
                            .setString(ZhiDaProtocol.ZhiDaParam.end, end)
                            .setInt(ZhiDaProtocol.ZhiDaParam.flag, flag)
                            .setInt(ZhiDaProtocol.ZhiDaParam.order, 1)
                            .setClass(ZhiDaReportList.class).build();
            // Adds a hash parameter to the built DataParam through BaiduAppSSOJni.appendHashParam.
            BaiduAppSSOJni.appendHashParam(getContext(), reportDataParam);
        } catch (Exception e1) {
            LogUtils.d1("e=" + e1);
        }
        return reportDataParam;
    }

    /**
     * Fills both maps from ALL_ITEMS using the current context's strings, so ids and texts match
     * the running locale.
     */
    private void initIdMaps(Context context) {
        idToText = new SparseArray<String>();
        textToId = new HashMap<String, Integer>();
        for (int i = 0; i < ALL_ITEMS.length; i++) {
            String text = context.getString(ALL_ITEMS[i]);
            idToText.put(ALL_ITEMS[i], text);
            textToId.put(text, ALL_ITEMS[i]);
        }
    }

    /**
     * Output array is parallel to ids; an id not registered by initIdMaps yields null at that
     * position.
     */
    private String[] toStringArray(int[] ids) {
        String[] ret = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ret[i] = idToText.get(ids[i]);
        }
        return ret;
    }

    /**
     * Builds a one-level list popup for a button; a row click moves the highlight, sets the button
     * text, hides the popup and passes the chosen text to onSpinnerItemSelected. Row 0 is
     * highlighted at first, matching the default selections, which are all first in their lists.
     */
    public void initPopupAdapter(final PopupButton view, final String[] itemStr) {
        Context context = getContext();
        View convertView = LayoutInflater.from(context).inflate(
                R.layout.order_widget_popup_list_layout, null);
        ListView list = (ListView) convertView.findViewById(R.id.listView);
        final PopupAdapter adapter = new PopupAdapter(
                context,
                R.layout.listview_report_popup_list_item_normal,
                itemStr);
        list.setAdapter(adapter);
        // Reloading the shared static colors here also changes them for every other popup set up
        // after this.
        TEXT_NORMAL_COLOR = context.getResources().getColor(
                R.color.orderlist_popup_text_normal);
        TEXT_PRESS_COLOR = context.getResources().getColor(
                R.color.orderlist_popup_text_press);
        view.setPressTextColor(TEXT_PRESS_COLOR);
        view.setNormalTextColor(TEXT_NORMAL_COLOR);
        view.setTextColor(TEXT_NORMAL_COLOR);
        adapter.setTextColorSelector(TEXT_NORMAL_SELECTOR, TEXT_PRESS_SELECTOR);
        adapter.setConfrimSelector(CONFIRM_NORMAL_SELECTOR, CONFIRM_PRESS_SELECTOR);
        adapter.setBackgroundSelector(BACKGROUND_NORMAL_SELECTOR, BACKGROUND_PRESS_SELECTOR);

        adapter.setPressPostion(0);// 默认
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                    int position, long id) {

                adapter.setPressPostion(position);
                adapter.notifyDataSetChanged();
                // Marks the clicked row's text view as selected after the adapter refresh.
                adapter.getTextView(parent, position).setSelected(true);

                view.setText(itemStr[position]);
                view.setSelected(false);
                view.hidePopup(view);

                ReportSummaryFragment.this.onSpinnerItemSelected(view.getId(),
                        itemStr[position]);
            }
        });

        view.setPopupWindow(convertView);
    }

    /**
     * Moves a popup's highlight back to row 0; this matches the PV reset in onSpinnerItemSelected
     * because PV is first in both TYPE_ITEMS and PV_UV_ITEMS. A missing popup, list or
     * non-PopupAdapter adapter is skipped.
     */
    private static void resetPopupPosition(PopupButton view) {
        View popupWindow = view != null ? view.getPopupWindow() : null;
        if (popupWindow != null) {
            ListView list = (ListView) popupWindow.findViewById(R.id.listView);
            ListAdapter inadapter = list != null ? list.getAdapter() : null;
            if (inadapter != null && inadapter instanceof PopupAdapter) {
                ((PopupAdapter) inadapter).setPressPostion(0);
            }
        }
    }

    /**
     * A date range change decides which summary type button is visible, resets the summary type to
     * PV and refetches; type changes only redraw cached data. textToId.get is unboxed to int, so a
     * text missing from the map throws NullPointerException.
     */
    private void onSpinnerItemSelected(int id, String itemName) {
        switch (id) {
            case R.id.summaryDateSpinner:
                summaryDateRange = textToId.get(itemName);
                if (isHourId(summaryDateRange)) {
                    summaryTypeDateSpinner.setVisibility(View.GONE);
                    summaryTypeHourSpinner.setVisibility(View.VISIBLE);
                    summaryType = R.string.wheel_item_pv;
                    summaryTypeHourSpinner.setText(idToText.get(summaryType));
                    resetPopupPosition(summaryTypeHourSpinner);
                } else {
                    summaryTypeDateSpinner.setVisibility(View.VISIBLE);
                    summaryTypeHourSpinner.setVisibility(View.GONE);
                    summaryType = R.string.wheel_item_pv;
                    summaryTypeDateSpinner.setText(idToText.get(summaryType));
                    resetPopupPosition(summaryTypeDateSpinner);
                }
                loadSummaryData();
                break;
            case R.id.summaryTypeDateSpinner:
                summaryType = textToId.get(itemName);
                renderChart(SUMMARY_REQUEST_ID);
                break;
            case R.id.summaryTypeHourSpinner:
                summaryType = textToId.get(itemName);
                renderChart(SUMMARY_REQUEST_ID);
                break;
            case R.id.atDateSpinner:
                atDateRange = textToId.get(itemName);
                loadAtData();
                break;
            case R.id.atTypeSpinner:
                atType = textToId.get(itemName);
                renderChart(AT_REQUEST_ID);
                break;
        }
    }

    /**
     * Builds the two-level summary date popup: parent rows are report modes and child rows their
     * ranges. A parent click swaps the child list in place, and a child click sets the button
     * text, hides the popup, forwards the choice and records both positions.
     */
    private void initDatePopup() {
        final Context context = getContext();

        final List<String> parentItems = new ArrayList<String>();
        final List<List<String>> childes = new ArrayList<List<String>>();
        for (int i = 0; i < REPORT_MODE_ITEMS.length; i++) {
            parentItems.add(context.getString(REPORT_MODE_ITEMS[i]));
            List<String> childItems = new ArrayList<String>();
            int[] childIds =
                    REPORT_MODE_ITEMS[i] == R.string.report_by_date ?
                            DATE_RANGE_ITEMS : HOUR_RANGE_ITEMS;
            for (int j = 0; j < childIds.length; j++) {
                childItems.add(context.getString(childIds[j]));
            }
            childes.add(childItems);
        }

        final PopupButton dateButton = this.summaryDateSpinner;
        final Context popupContext = getContext();
        View convertView = LayoutInflater.from(popupContext).inflate(
                R.layout.widget_report_popup2, null);
        final ListView parentList = (ListView) convertView
                .findViewById(R.id.parent_lv);
        final ListView childList = (ListView) convertView
                .findViewById(R.id.child_lv);

        POPUP_BG_COLOR = popupContext.getResources().getColor(
                R.color.report_popup_bg_normal);
        TEXT_NORMAL_COLOR = popupContext.getResources().getColor(
                R.color.orderlist_popup_text_normal);
        TEXT_PRESS_COLOR = popupContext.getResources().getColor(
                R.color.orderlist_popup_text_press);
        dateButton.setPressTextColor(TEXT_PRESS_COLOR);
        dateButton.setNormalTextColor(TEXT_NORMAL_COLOR);
        dateButton.setTextColor(TEXT_NORMAL_COLOR);

        // The popup opens with the first parent's children (the day ranges), matching the default
        // seven-day range.
        childItems = new ArrayList<String>();
        childItems.addAll(childes.get(0));

        final PopupAdapter parentAdapter = new PopupAdapter(
                popupContext,
                R.layout.listview_report_popup_list_item,
                parentItems, 0);

        final int childRes =
                R.layout.listview_report_popup_list_item_normal;
        final PopupAdapter childAdapter = new PopupAdapter(
                popupContext, childRes,
                childItems, 0);

        parentAdapter.setPressPostion(0);
        parentAdapter.setTextColorSelector(TEXT_NORMAL_SELECTOR, TEXT_PRESS_SELECTOR);
        parentAdapter.setBgColor(POPUP_BG_COLOR, -1);
        parentList.setAdapter(parentAdapter);
        childList.setAdapter(childAdapter);

        // A click on the popup root, outside the list rows, is forwarded as an item click at
        // position 1 of the parent list.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentList.performItemClick(v, 1, 1);
            }
        });

        childAdapter.setTextColorSelector(TEXT_NORMAL_SELECTOR,
                TEXT_PRESS_SELECTOR);
        childAdapter.setConfrimSelector(CONFIRM_NORMAL_SELECTOR,
                CONFIRM_PRESS_SELECTOR);
        childAdapter.setBackgroundSelector(BACKGROUND_NORMAL_SELECTOR,
                BACKGROUND_PRESS_SELECTOR);

        childAdapter.setPressPostion(0);// 默认

        parentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                parentAdapter.setPressPostion(position);
                parentAdapter.notifyDataSetChanged();
                // The field list is cleared and refilled rather than replaced, because
                // childAdapter keeps a reference to it.
                childItems.clear();

                childItems.addAll(childes.get(position));

                childAdapter.notifyDataSetChanged();

                childList.setSelection(0);

                // Returning to the parent of the last choice restores its child highlight; any
                // other parent shows no highlighted child (-1).
                if (parentPressPosition == position) {
                    childAdapter.setPressPostion(childPressPosition);
                } else {
                    childAdapter.setPressPostion(-1);

                }

            }
        });
        childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                childAdapter.setPressPostion(position);
                childAdapter.notifyDataSetChanged();

                dateButton.setText(childItems.get(position));
                dateButton.hidePopup();
                ReportSummaryFragment.this.onSpinnerItemSelected(
                        dateButton
                                .getId(),
                                childItems.get(position));
                // Positions are stored after the selection is forwarded; parentPressPosition comes
                // from the adapter, i.e. the parent whose children are currently shown.
                childPressPosition = position;
                parentPressPosition = parentAdapter.getPressPosition();
            }

        });
        dateButton.setPopupWindow(convertView);
    }

    /**
     * Works like initDatePopup for any button and caller-supplied lists; it reassigns the shared
     * childItems field and uses the same press position fields, which the date popup's listeners
     * also read, so both popups cannot be set up on the same instance.
     */
    @SuppressLint("InflateParams")
    private void initCascadePopup(final PopupButton button,
            final List<String> parentItems,
            final List<List<String>> childes) {
        Context context = getContext();
        View convertView = LayoutInflater.from(context).inflate(
                R.layout.widget_report_popup2, null);
        final ListView parentList = (ListView) convertView
                .findViewById(R.id.parent_lv);
        final ListView childList = (ListView) convertView
                .findViewById(R.id.child_lv);

        POPUP_BG_COLOR = context.getResources().getColor(
                R.color.report_popup_bg_normal);
        TEXT_NORMAL_COLOR = context.getResources().getColor(
                R.color.orderlist_popup_text_normal);
        TEXT_PRESS_COLOR = context.getResources().getColor(
                R.color.orderlist_popup_text_press);
        button.setPressTextColor(TEXT_PRESS_COLOR);
        button.setNormalTextColor(TEXT_NORMAL_COLOR);
        button.setTextColor(TEXT_NORMAL_COLOR);

        childItems = new ArrayList<String>();
        childItems.addAll(childes.get(0));

        final PopupAdapter parentAdapter = new PopupAdapter(
                context,
                R.layout.listview_report_popup_list_item,
                parentItems, 0);

        final int childRes =
                R.layout.listview_report_popup_list_item_normal;
        final PopupAdapter childAdapter = new PopupAdapter(
                context, childRes,
                childItems, 0);

        parentAdapter.setPressPostion(0);
        parentAdapter.setTextColorSelector(TEXT_NORMAL_SELECTOR, TEXT_PRESS_SELECTOR);
        parentAdapter.setBgColor(POPUP_BG_COLOR, -1);
        parentList.setAdapter(parentAdapter);
        childList.setAdapter(childAdapter);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentList.performItemClick(v, 1, 1);
            }
        });

        childAdapter.setTextColorSelector(TEXT_NORMAL_SELECTOR,
                TEXT_PRESS_SELECTOR);
        childAdapter.setConfrimSelector(CONFIRM_NORMAL_SELECTOR,
                CONFIRM_PRESS_SELECTOR);
        childAdapter.setBackgroundSelector(BACKGROUND_NORMAL_SELECTOR,
                BACKGROUND_PRESS_SELECTOR);

        childAdapter.setPressPostion(0);// 默认

        parentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                parentAdapter.setPressPostion(position);
                parentAdapter.notifyDataSetChanged();
                childItems.clear();

                childItems.addAll(childes.get(position));

                childAdapter.notifyDataSetChanged();

                childList.setSelection(0);

                if (parentPressPosition == position) {
                    childAdapter.setPressPostion(childPressPosition);
                } else {
                    childAdapter.setPressPostion(-1);

                }

            }
        });
        childList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                childAdapter.setPressPostion(position);
                childAdapter.notifyDataSetChanged();

                button.setText(childItems.get(position));
                button.hidePopup();
                ReportSummaryFragment.this.onSpinnerItemSelected(button.getId(),
                        childItems.get(position));
                childPressPosition = position;
                parentPressPosition = parentAdapter.getPressPosition();
            }

        });
        button.setPopupWindow(convertView);
    }
}
