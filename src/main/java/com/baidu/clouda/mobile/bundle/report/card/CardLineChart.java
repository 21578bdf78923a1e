/*
 * Report card that plots one line series in a LineChart, with a popup selector in its header and a
 * detail link in its footer. init styles the header and footer and configures the chart's axes,
 * borders, touch, highlight and marker once. setLineChartData then replaces the data and resets
 * zoom, scroll position and highlight on each call. dataType, set through setDataType, is read by
 * the left-axis formatter each time labels are drawn and also picks the floor for the Y-axis
 * maximum. updatePopupAdapter builds the popup list from a string array and reports each choice
 * through OnPopupItemChangedListener, leaving the caller to load matching data.
 */
package com.baidu.clouda.mobile.bundle.report.card;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardLineGroup;
import com.baidu.clouda.mobile.component.popupButton.PopupAdapter;
import com.baidu.clouda.mobile.component.popupButton.PopupButton;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CardLineChart extends CardLineGroup {

    /**
     * The header carries the chart title. The footer has a 0 title and carries only the
     * data-detail subtitle and the step-to drawable.
     */
    private CardEntity headerEntity, footerEntity;
    private static final float LINE_WIDTH = 5.0f;
    private static final float BORDER_WIDTH = 0.7f;
    private static final int BORDER_COLOR = 0xFFEEEEEE;
    private static final int GRID_COLOR = 0xFFC9C9C9;
    private static final int LINE_COLOR = 0xFFFF7200;
    private static final int DARK_COLOR = 0xFF68DB7D;
    private static final int TEXT_COLOR = 0xFFCCCCCC;
    private static final float TEXT_SIZE = 10.0f;
    /**
     * Floor for the chart's Y-axis maximum when data is money or a plain number; applied in init
     * and by setDataType.
     */
    private static final float MAX_Y_NORMAL = 12.0f;
    /**
     * Floor for the Y-axis maximum when dataType is 2.
     */
    private static final float MAX_Y_PROPORTION = 6.0f;
    private static final float HIGHLIGHT_LINE_WIDTH = 4.0f;
    private static final int HIGHLIGHT_COLOR = 0xFFCF3101;

    private static final int POPUP_TEXT_PRESS_SELECTOR =
            R.drawable.order_popup_text_press_selector;
    private static final int POPUP_TEXT_NORMAL_SELECTOR =
            R.drawable.order_popup_text_normal_selector;
    private static final int POPUP_CONFIRM_NORMAL_SELECTOR =
            R.drawable.order_popup_confrim_normal_selector;
    private static final int POPUP_CONFIRM_PRESS_SELECTOR =
            R.drawable.order_popup_confrim_press_selector;
    private static final int POPUP_BACKGROUND_NORMAL_SELECTOR =
            R.drawable.order_popup_background_normal_selector;
    private static final int POPUP_BACKGROUND_PRESS_SELECTOR =
            R.drawable.order_popup_background_press_selector;

    private static final int ZERO = 0;
    /**
     * These are static, so every instance shares them. init overwrites them from the current
     * context's resources each time a card is initialised.
     */
    private static int POPUP_TEXT_NORMAL_COLOR;
    private static int POPUP_TEXT_PRESS_COLOR;
    private static int SUB_TITLE_COLOR;
    /**
     * Optional. When null, a popup choice only updates the button text.
     */
    private OnPopupItemChangedListener popupItemChangedListener;
    /**
     * Cached after the superclass constructor returns. It is null if the header is absent at that
     * point.
     */
    PopupButton popupButton = null;

    public CardLineChart(Context context) {
        super(context);
        popupButton = (mHeader != null) ? mHeader.getPopupButton() : null;
    }

    public CardLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        popupButton = (mHeader != null) ? mHeader.getPopupButton() : null;
    }

    public CardLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        popupButton = (mHeader != null) ? mHeader.getPopupButton() : null;
    }

    public CardLineChart(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        popupButton = (mHeader != null) ? mHeader.getPopupButton() : null;
    }

    @Override
    protected void init(final Context context) {
        super.init(context);
        ViewUtils.inject(this, this, true);

        headerEntity = new CardEntity(R.string.card_report_chart, 0, 0);

        if (mHeader != null) {
            mHeader.updateData(headerEntity);
            mHeader.setTopLineVisibility(View.GONE);
            // The button becomes visible here, but it has no list until updatePopupAdapter is
            // called.
            mHeader.setPopupButtonVisibility(View.VISIBLE);
        }

        footerEntity = new CardEntity(0, R.string.card_report_data_detail,
                R.drawable.card_step_to_selector);
        // Colours are resolved before the footer check below, because that check depends on
        // SUB_TITLE_COLOR.
        SUB_TITLE_COLOR = context.getResources().getColor(R.color.card_header_sub_title_text_normal);
        POPUP_TEXT_NORMAL_COLOR = context.getResources().getColor(R.color.orderlist_popup_text_normal);
        POPUP_TEXT_PRESS_COLOR = context.getResources().getColor(R.color.orderlist_popup_text_press);
        // The footer is filled only when the subtitle colour resolved to a non-zero value. A 0
        // colour leaves the footer unconfigured.
        if (mFooter != null && SUB_TITLE_COLOR != 0) {
            mFooter.updateData(footerEntity);
            mFooter.setSubTitleColor(SUB_TITLE_COLOR);
            mFooter.setBottomLineVisibility(View.GONE);
        }

        // Captured as final so the anonymous formatter below can resolve money units from it on
        // every label call.
        final Context chartContext = this.getContext();
        if (mLineChart != null) {
            mLineChart.getAxisLeft().setEnabled(true);
            mLineChart.getAxisLeft().setDrawGridLines(true);
            mLineChart.getAxisLeft().setGridColor(GRID_COLOR);
            mLineChart.getAxisLeft().setStartAtZero(true);
            mLineChart.getAxisLeft().setTextColor(TEXT_COLOR);
            mLineChart.getAxisLeft().setTextSize(TEXT_SIZE);
            // The formatter reads dataType when each label is formatted, not when it is installed,
            // so a later setDataType changes axis labels on the next redraw without reinstalling
            // it. Example: with dataType 2, a value 3.5 is passed to formatProportion as "3.5"
            // without percent handling.
            mLineChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float v) {
                    String result;
                    switch (dataType) {
                        case 1:
                            result =
                                    CommonUtils.formatMoneyEx(String.valueOf(v),
                                            WidgetUtils.getMoneyUnits(chartContext));
                            break;
                        case 2:
                            result = CommonUtils.formatProportion(String.valueOf(v), false);
                            break;
                        default:
                            // The int cast truncates toward zero, so 7.9 is shown as "7" and -0.5
                            // as "0".
                            result = String.valueOf((int) v);
                            break;
                    }
                    return result;
                }
            });

            // Only the left axis carries labels.
            mLineChart.getAxisRight().setEnabled(false);

            mLineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            mLineChart.getXAxis().setDrawGridLines(true);
            mLineChart.getXAxis().setGridColor(GRID_COLOR);
            // Shifts the first and last x labels inward so they are not cut off at the chart
            // edges.
            mLineChart.getXAxis().setAvoidFirstLastClipping(true);
            mLineChart.getXAxis().setSpaceBetweenLabels(1);
            mLineChart.getXAxis().setTextColor(TEXT_COLOR);
            mLineChart.getXAxis().setTextSize(TEXT_SIZE);
            // Keeps the chart from recomputing the x-label modulus, so the value set in
            // resetChartView stays in force.
            mLineChart.getXAxis().setAdjustXLabels(false);

            mLineChart.getLegend().setEnabled(false);

            mLineChart.setDrawBorders(true);
            mLineChart.setBorderColor(BORDER_COLOR);
            mLineChart.setBorderWidth(BORDER_WIDTH);
            mLineChart.setDrawBorderTopRight(true);

            // Touch stays on for dragging and highlighting. Double-tap zoom and scaling are
            // disabled below, so the user can pan and tap points but never zoom.
            mLineChart.setTouchEnabled(true);
            mLineChart.setDoubleTapToZoomEnabled(false);

            mLineChart.setHighlightEnabled(true);
            mLineChart.setHighlightIndicatorEnabled(false);
            // The marker formats each highlighted entry from its ChartEntity data and positions
            // itself through CardMarkerView's offsets.
            mLineChart.setMarkerView(new CardMarkerView(chartContext, R.layout.widget_report_marker_view));

            mLineChart.setDragEnabled(true);
            mLineChart.setScaleEnabled(false);

            mLineChart.setDescription("");
            mLineChart.setDrawGridBackground(false);
            // Shown while the chart has no data; setNoDataText can replace it.
            mLineChart.setNoDataText(chartContext.getString(R.string.report_no_data));

            // The starting floor matches the default dataType 0. setDataType changes it only when
            // the type actually changes.
            mLineChart.setMinYAxisMaximum(MAX_Y_NORMAL);
            // The indicator was disabled a few lines above. This later call is the one left in
            // effect.
            mLineChart.setHighlightIndicatorEnabled(true);
            mLineChart.setHighlightLineWidth(HIGHLIGHT_LINE_WIDTH);

        }

    }

    /**
     * Ignores its argument; chart data comes in through setLineChartData.
     */
    @Override
    public void updateList(List<?> list) {
    }

    /**
     * Only the footer receives clicks. super is not called, so the card itself gets no listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (mFooter != null) {
            mFooter.setOnClickListener(listener);
        }
    }

    /**
     * Applies the same chart configuration as init. The difference is that the formatter's money
     * units come from getContext() captured at call time.
     */
    private void initLineChart() {
        final Context context = getContext();
        if (mLineChart != null) {
            mLineChart.getAxisLeft().setEnabled(true);
            mLineChart.getAxisLeft().setDrawGridLines(true);
            mLineChart.getAxisLeft().setGridColor(GRID_COLOR);
            mLineChart.getAxisLeft().setStartAtZero(true);
            mLineChart.getAxisLeft().setTextColor(TEXT_COLOR);
            mLineChart.getAxisLeft().setTextSize(TEXT_SIZE);
            mLineChart.getAxisLeft().setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float v) {
                    String result;
                    switch (dataType) {
                        case 1:
                            result = CommonUtils.formatMoneyEx(String.valueOf(v), WidgetUtils.getMoneyUnits(context));
                            break;
                        case 2:
                            result = CommonUtils.formatProportion(String.valueOf(v), false);
                            break;
                        default:
                            result = String.valueOf((int) v);
                            break;
                    }
                    return result;
                }
            });

            mLineChart.getAxisRight().setEnabled(false);

            mLineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            mLineChart.getXAxis().setDrawGridLines(true);
            mLineChart.getXAxis().setGridColor(GRID_COLOR);
            mLineChart.getXAxis().setAvoidFirstLastClipping(true);
            mLineChart.getXAxis().setSpaceBetweenLabels(1);
            mLineChart.getXAxis().setTextColor(TEXT_COLOR);
            mLineChart.getXAxis().setTextSize(TEXT_SIZE);
            mLineChart.getXAxis().setAdjustXLabels(false);

            mLineChart.getLegend().setEnabled(false);

            mLineChart.setDrawBorders(true);
            mLineChart.setBorderColor(BORDER_COLOR);
            mLineChart.setBorderWidth(BORDER_WIDTH);
            mLineChart.setDrawBorderTopRight(true);

            mLineChart.setTouchEnabled(true);
            mLineChart.setDoubleTapToZoomEnabled(false);

            mLineChart.setHighlightEnabled(true);
            mLineChart.setHighlightIndicatorEnabled(false);
            mLineChart.setMarkerView(new CardMarkerView(context, R.layout.widget_report_marker_view));

            mLineChart.setDragEnabled(true);
            mLineChart.setScaleEnabled(false);

            mLineChart.setDescription("");
            mLineChart.setDrawGridBackground(false);
            mLineChart.setNoDataText(context.getString(R.string.report_no_data));

            mLineChart.setMinYAxisMaximum(MAX_Y_NORMAL);
            mLineChart.setHighlightIndicatorEnabled(true);
            mLineChart.setHighlightLineWidth(HIGHLIGHT_LINE_WIDTH);

        }

    }

    /**
     * Replaces the CardMarkerView installed in init. Ignored when there is no chart.
     */
    public void setMarkerView(MarkerView markerView) {
        if (mLineChart != null) {
            mLineChart.setMarkerView(markerView);
        }
    }

    /**
     * Builds a styled series without circles, value labels or cubic smoothing. The label is null
     * because the legend is disabled.
     */
    private static LineDataSet createDataSet(ArrayList<Entry> values) {
        LineDataSet dataSet = new LineDataSet(values, null);
        dataSet.setDrawCircles(false);
        dataSet.setColor(LINE_COLOR);
        dataSet.setLineWidth(LINE_WIDTH);
        dataSet.setDrawCubic(false);
        dataSet.setDrawValues(false);
        dataSet.setHighLightColor(HIGHLIGHT_COLOR); // 高亮線的顏色
        return dataSet;
    }


    /**
     * Precondition: mItemText must have at least one element, because item 0 becomes the button
     * text; an empty array throws ArrayIndexOutOfBoundsException. Each call inflates a new popup
     * view and adapter and replaces the button's popup window. The list is never merged with an
     * earlier one.
     */
    public void updatePopupAdapter(final String[] mItemText) {
        final Context context = this.getContext();

        PopupButton popupButton = (mHeader != null) ? mHeader.getPopupButton() : null;

        if (popupButton != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflated with a null parent, so the view takes no layout params from a parent before
            // it is handed to the popup window.
            View mPopView = layoutInflater.inflate(R.layout.order_widget_popup_list_layout, null);
            final ListView mPopListView = (ListView) mPopView.findViewById(R.id.listView);
            final PopupAdapter mPopAdapter =
                    new PopupAdapter(context, R.layout.listview_report_popup_list_item_normal, mItemText);

            mPopListView.setAdapter(mPopAdapter);
            // Final copy so the item-click listener below can reach the button.
            final PopupButton button = popupButton;
            button.setPressTextColor(POPUP_TEXT_PRESS_COLOR);
            button.setNormalTextColor(POPUP_TEXT_PRESS_COLOR);
            button.setTextColor(POPUP_TEXT_PRESS_COLOR);
            button.setText(mItemText[0]);

            mPopAdapter.setTextColorSelector(R.drawable.order_popup_text_normal_selector,
                    R.drawable.order_popup_text_press_selector);
            mPopAdapter.setConfrimSelector(R.drawable.order_popup_confrim_normal_selector,
                    R.drawable.order_popup_confrim_press_selector);
            mPopAdapter.setBackgroundSelector(R.drawable.order_popup_background_normal_selector,
                    R.drawable.order_popup_background_press_selector);
            // Marks the first row as selected, matching the button text set above.
            mPopAdapter.setPressPostion(0);
            mPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    mPopAdapter.setPressPostion(position);
                    mPopAdapter.notifyDataSetChanged();
                    mPopAdapter.getTextView(adapterView, position).setSelected(true);
                    button.setText(mItemText[position]);
                    button.setSelected(false);
                    button.hidePopup(button);
                    if (popupItemChangedListener != null) {
                        popupItemChangedListener.onPopupItemChanged(mItemText[position]);
                    }
                }
            });


            popupButton.setPopupWindow(mPopView);
        }
    }

    /**
     * Holds one listener; a new call replaces the old one, and null stops notifications.
     */
    public void setOnPopupItemChangedListener(OnPopupItemChangedListener listener) {
        this.popupItemChangedListener = listener;
    }

    /**
     * Receives the chosen item's text, not its position, so callers must map by string.
     */
    public interface OnPopupItemChangedListener {
        public void onPopupItemChanged(String title);
    }

    /**
     * Fetches the header's popup button at call time. Does nothing when the header or the button
     * is missing.
     */
    public void setOnPopupClickListener(OnClickListener listener) {
        PopupButton popupButton = (mHeader != null) ? mHeader.getPopupButton() : null;
        if (popupButton != null) {
            popupButton.setOnClickListener(listener);
        }
    }

    /**
     * Replaces the chart data and resets the view. A null or empty yValues clears the chart by
     * installing an empty LineData. Entries refer to xValues by their x-index, so xValues must
     * cover every index used in yValues. xAxisLabelModulus is passed on to resetChartView.
     */
    public void setLineChartData(ArrayList<String> xValues, ArrayList<Entry> yValues, int xAxisLabelModulus) {
        if (mLineChart != null) {
                if (yValues != null && yValues.size() != 0) {
                    LineDataSet dataSet = new LineDataSet(yValues, null);
                    dataSet.setDrawCircles(false);
                    dataSet.setColor(LINE_COLOR);
                    dataSet.setLineWidth(LINE_WIDTH);
                    dataSet.setDrawCubic(false);
                    dataSet.setDrawValues(false);
                    dataSet.setHighLightColor(HIGHLIGHT_COLOR); // 高亮線的顏色

                    // The set is styled the same way as in createDataSet, then paired with the x
                    // labels.
                    LineData lineData = new LineData(xValues, dataSet);
                    mLineChart.setData(lineData);
                } else { // remove all valid data
                    mLineChart.setData(new LineData());
                }
                if (mLineChart != null) {
                    // Runs after both branches, so an emptied chart also drops its old zoom and
                    // highlight.
                    resetChartView(mLineChart, xAxisLabelModulus);
                }

        }
    }

    /**
     * Restores a fresh view after new data. It sets the x-label step, allows no zoom-out below
     * full view, scrolls to the first x value and clears any highlight.
     */
    private static void resetChartView(LineChart chart, int xAxisLabelModulus) {
        if (chart != null) {
            // Written straight to the public field. The x axis then labels every
            // xAxisLabelModulus-th position, e.g. 3 with 10 values labels positions 0, 3, 6 and 9.
            chart.getXAxis().mAxisLabelModulus = xAxisLabelModulus;
            chart.setScaleMinima(1.0f, 1.0f);
            chart.moveViewToX(0);
            chart.highlightValues(null);

            final float scaleX = 1.0f;
            // Zooming by 1/current scaleX returns the horizontal scale to 1, e.g. a scaleX of 2.5
            // is zoomed by 0.4. refresh with true applies the matrix and redraws.
            Matrix newMatrix = chart.getViewPortHandler().zoom(1.0f / chart.getScaleX(), 1.0f, 0, 0);
            chart.getViewPortHandler().refresh(newMatrix, chart, true);
            // Debug log only; scaleX is the constant 1, logged for comparison with the resulting
            // scale.
            LogUtils.d1(",scaleX=" + scaleX + ",newScaleX=" + chart.getScaleX() + ",newMatrix=" + newMatrix); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Replaces the report_no_data text set in init.
     */
    public void setNoDataText(final String noDataText) {
        if (mLineChart != null) {
            mLineChart.setNoDataText(noDataText);
        }
    }

    // 1 = money, 2 = proportion, anything else = plain number
    int dataType = 0;

    /**
     * Acts only when the type changes and a chart exists. If mLineChart is null, the stored type
     * is not updated either, so the same value is applied on a later call. Example: switching from
     * 0 to 2 lowers the Y-maximum floor from 12 to 6, and switching from 2 to 1 raises it back to
     * 12. No redraw is requested here.
     */
    public void setDataType(final int valueType) {
        if (dataType != valueType) {
            if (mLineChart != null) {
                dataType = valueType;
                float maxValue;
                if (dataType == 2) {
                    maxValue = MAX_Y_PROPORTION;
                } else { // normal
                    maxValue = MAX_Y_NORMAL;
                }
                mLineChart.setMinYAxisMaximum(maxValue);
            }
        }
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setFooterVisibility(int visible) {
        if (mFooter != null) {
            mFooter.setVisibility(visible);
        }
    }

}
