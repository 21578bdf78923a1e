/*
 * Receives a date range from a calendar picker and routes it into one of the fragment's two range
 * editors, chosen by which hint string the card was built with. The fragment and card are held by
 * reference, so the subtitle write and the editor updates change state that the fragment reads
 * later.
 */
package com.baidu.clouda.mobile.bundle.coupon;

import com.baidu.clouda.mobile.component.calendar.CalendarPickerDialog;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.CommonUtils;

/**
 * Date listener tied to one card. The card's subTitleId decides which range editor, rule time or
 * coupon time, receives the picked range.
 */
final class CouponTimeRangeListener implements CalendarPickerDialog.OnCalendarPickerListner {
    final CouponCreateFragment fragment;
    final CardEntity entity;

    CouponTimeRangeListener(CouponCreateFragment fragment, CardEntity entity) {
        this.fragment = fragment;
        this.entity = entity;
    }

    @Override
    public final void onCalendarRangeChanged(long startMillis, long endMillis) {
        // Formatted once and reused, so the card subtitle and the editor's start field always show
        // the same text.
        String str = CommonUtils.longToDate2(startMillis);
        // Only the start date goes back into the card subtitle. The end date goes only to the
        // range editor.
        entity.subTitleString = str;

        // A subTitleId matching none of the four hints still gets the new subtitle but updates
        // neither editor.
        switch (entity.subTitleId) {
            case R.string.coupon_create_rule_start_time_hint:
            case R.string.coupon_create_rule_end_time_hint:
                fragment.ruleTimeRangeEdit.updateStartTimeContent(str);
                // The raw end millis are stored next to the formatted end text.
                fragment.ruleTimeRangeEdit.updateEndNativeStame(endMillis);
                fragment.ruleTimeRangeEdit.updateEndTimeContent(CommonUtils.longToDate2(endMillis));
                break;
            case R.string.coupon_create_start_time_hint:
            case R.string.coupon_create_end_time_hint:
                fragment.timeRangeEdit.updateStartTimeContent(str);
                fragment.timeRangeEdit.updateEndNativeStame(endMillis);
                fragment.timeRangeEdit.updateEndTimeContent(CommonUtils.longToDate2(endMillis));
                break;
        }
    }
}
