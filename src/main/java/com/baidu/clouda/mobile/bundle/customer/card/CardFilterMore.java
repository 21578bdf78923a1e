/*
 * Filter card with two tappable rows, region and group, laid out from
 * R.layout.customer_card_region and bound by @ViewInject. init gives each row a title, placeholder
 * content and an arrow drawable, and hides lines so the two rows read as one block. Callers change
 * the shown text with updateRegion and updateGroup; one click listener is set on both rows, so it
 * must tell them apart by the view it receives. The generic updateData and updateList hooks do
 * nothing.
 */
package com.baidu.clouda.mobile.bundle.customer.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardLabel;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardFilterMore extends CardBaser {

    private CardEntity regionEntity;
    private CardEntity groupEntity;
    
    @ViewInject(R.id.regionLabel)
    protected CardLabel mRegionLabel;

    @ViewInject(R.id.groupLabel)
    protected CardLabel mGroupLabel;

    public CardFilterMore(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public CardFilterMore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardFilterMore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardFilterMore(Context context) {
        super(context);

    }

    @Override
    protected int layoutId() {
        return R.layout.customer_card_region;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Title, then the initial content text, then the arrow drawable shown on the row's right.
        regionEntity = new CardEntity(
                R.string.customer_field_region,
                R.string.general_empty_text,
                R.drawable.card_step_to_selector);
        if(mRegionLabel != null) {
            mRegionLabel.updateData(regionEntity);
            // Region hides its top line and group hides its bottom line, leaving region's bottom
            // line and group's top line as the only borders.
            mRegionLabel.setTopLineVisibility(GONE);
            mRegionLabel.setDividerVisibility(GONE);
        }

        groupEntity = new CardEntity(
                R.string.customer_field_group,
                R.string.general_empty_text,
                R.drawable.card_step_to_selector);
        if(mGroupLabel != null) {
            mGroupLabel.updateData(groupEntity);
            mGroupLabel.setBottomLineVisibility(GONE);
            mGroupLabel.setDividerVisibility(GONE);
        }
    }

    
    @Override
    public void updateData(Object data) {
        // 暂不实现
    }

    @Override
    public void updateList(List<?> list) {
    }
    
    
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if(mRegionLabel != null) {
            mRegionLabel.setOnClickListener(l);
        }
        if(mGroupLabel != null) {
            mGroupLabel.setOnClickListener(l);
        }
    }
    
    public void updateRegion(String content){
        if (mRegionLabel != null) {
            // Changes only the content text; the title set in init stays.
            mRegionLabel.updateContent(content);
        }
    }

    public void updateGroup(String content) {
        if (mGroupLabel != null) {
            mGroupLabel.updateContent(content);
        }
    }

}
