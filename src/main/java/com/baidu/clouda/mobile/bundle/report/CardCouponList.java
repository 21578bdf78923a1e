/*
 * Report card that acts as a link to the coupon list. It hides the header and fills the footer
 * with the card_coupon_list and card_report_detail strings and a step-to selector drawable, with
 * no bottom line. It shows no list, so updateList ignores its input, and the click listener is set
 * on the footer rather than on the card.
 */
package com.baidu.clouda.mobile.bundle.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardSimpleGroup;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class CardCouponList extends CardSimpleGroup {

    private CardEntity entity;

    public CardCouponList(Context context, AttributeSet attrs, int defStyle, int layoutResId) {
        super(context, attrs, defStyle, layoutResId);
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
        ViewUtils.inject(this, CardCouponList.this, true);

        if (mHeader != null) {
            mHeader.setVisibility(View.GONE);
        }

        entity = new CardEntity(R.string.card_coupon_list, R.string.card_report_detail,
                R.drawable.card_step_to_selector);
        if (mFooter != null) {
            mFooter.updateData(entity);
            mFooter.setBottomLineVisibility(View.GONE);
        }
    }

    @Override
    public void updateList(List<?> list) {
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if (mFooter != null) {
            mFooter.setOnClickListener(l);
        }
    }
}
