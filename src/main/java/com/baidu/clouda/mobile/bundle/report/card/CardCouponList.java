/*
 * Coupon card with no content area of its own. init hides the header and turns the footer into the
 * card's visible row, showing the coupon-list title, a detail subtitle and the step-to selector
 * drawable. setOnClickListener is redirected to that footer, so only a tap on the footer row
 * reaches the listener.
 */
package com.baidu.clouda.mobile.bundle.report.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardSimpleGroup;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

/**
 * <b/> 优惠券卡片. <br/>
 */
public class CardCouponList extends CardSimpleGroup {

    /**
     * Built once in init and pushed to the footer there.
     */
    private CardEntity titleEntity;

    public CardCouponList(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public CardCouponList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardCouponList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardCouponList(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        ViewUtils.inject(this, this, true);

        if (mHeader != null) {
            mHeader.setVisibility(View.GONE);
        }

        // Title, subtitle and drawable resource ids, in that argument order.
        titleEntity =
                new CardEntity(R.string.card_coupon_list, R.string.card_report_detail,
                        R.drawable.card_step_to_selector);
        if (mFooter != null) {
            mFooter.updateData(titleEntity);
            mFooter.setBottomLineVisibility(View.GONE);
        }
    }

    /**
     * Ignores its argument; the card shows no list content.
     */
    @Override
    public void updateList(List<?> list) {
    }

    /**
     * Does not call super, so the listener is never registered on the card view itself. With no
     * footer, the listener is dropped.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (mFooter != null) {
            mFooter.setOnClickListener(listener);
        }
    }

}
