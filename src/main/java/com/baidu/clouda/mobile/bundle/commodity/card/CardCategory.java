/*
 * A composite card that collects a commodity's category, group and type from two label cards and
 * one option wheel. init builds a CardEntity descriptor for each child and binds the wheel to two
 * options keyed "0" and "1". The update methods push values into the children. Click listeners go
 * only to the two labels. isDataValidated reports the first empty child, and getContent(int)
 * returns the wheel's value when given DATA_CHECK_TYPE_ID.
 */
package com.baidu.clouda.mobile.bundle.commodity.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.bundle.coupon.card.CardNormalWheel;
import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardDynamicEntity.CardOptionEntity;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardLabel;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CardCategory extends CardBaser {
    @ViewInject(R.id.categoryLabel)
    protected CardLabel mCategoryLabel;
    @ViewInject(R.id.groupLabel)
    protected CardLabel mGroupLabel;
    @ViewInject(R.id.typeWheel)
    protected CardNormalWheel mTypeWheel;
    /**
     * A view id reused as a selector key: getContent(int) returns the type wheel's value only when
     * it receives exactly this id.
     */
    public static final int DATA_CHECK_TYPE_ID = R.id.checkTypeWheel;


    private CardEntity categoryEntity;
    private CardEntity groupEntity;
    private CardEntity typeEntity;
    /**
     * Set in init and later read by setSpecialTypeWheel and addTypeOptions to load option strings,
     * so those methods rely on init having run first.
     */
    private Context context;


    public CardCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardCategory(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.commodity_card_category;
    }

    @Override
    protected void init(Context context) {
        // super.init runs before any child field is read, and each child is null-checked before it
        // is used.
        super.init(context);
        this.context = context;
        categoryEntity = new CardEntity(R.string.commodity_field_category,
                R.string.commodity_hint_category, R.drawable.card_step_to_selector);
        if (mCategoryLabel != null) {
            mCategoryLabel.updateData(categoryEntity);
            // The category label drops its top divider line and the group label drops its bottom
            // one.
            mCategoryLabel.setTopLineVisibility(View.GONE);
        }

        groupEntity = new CardEntity(R.string.commodity_field_group,
                R.string.commodity_hint_group, R.drawable.card_step_to_selector);
        if (mGroupLabel != null) {
            mGroupLabel.updateData(groupEntity);
            mGroupLabel.setBottomLineVisibility(View.GONE);
        }


        // Unlike the two label entities, the type entity takes a fourth argument, a title resource
        // for the wheel.
        typeEntity = new CardEntity(R.string.commodity_field_type,
                R.string.commodity_hint_type, R.drawable.card_step_to_selector, R.string.commodity_type_wheel_title);
        // Two options are built in this order: key "0" for virtual and key "1" for real; the keys
        // are the numbers converted to strings.
        List<CardOptionEntity> options = new ArrayList<CardOptionEntity>();
        CardOptionEntity option1 = new CardOptionEntity();
        option1.optKey = String.valueOf(0);
        option1.optValue = this.context.getResources().getString(R.string.commodity_type_virtual);
        CardOptionEntity option2 = new CardOptionEntity();
        option2.optKey = String.valueOf(1);
        option2.optValue = this.context.getResources().getString(R.string.commodity_type_real);
        options.add(option1);
        options.add(option2);

        if (mTypeWheel != null) {
            mTypeWheel.updateData(typeEntity);
            mTypeWheel.bindCardOptionList(options);
        }

    }

    /**
     * Appends to the caller's list the same virtual/real pair that init builds, with keys "0" and
     * "1".
     */
    private void addTypeOptions(List<CardOptionEntity> options) {
        CardOptionEntity option1 = new CardOptionEntity();
        option1.optKey = String.valueOf(0);
        option1.optValue = context.getResources().getString(R.string.commodity_type_virtual);
        CardOptionEntity option2 = new CardOptionEntity();
        option2.optKey = String.valueOf(1);
        option2.optValue = context.getResources().getString(R.string.commodity_type_real);
        options.add(option1);
        options.add(option2);
    }

    @Override
    public void updateData(Object data) {

    }

    @Override
    public void updateList(List<?> data) {

    }

    /**
     * The listener reaches only the two labels. The type wheel gets none, and the base class is
     * not called, so the card view itself gets no listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (mCategoryLabel != null) {
            mCategoryLabel.setOnClickListener(l);
        }

        if (mGroupLabel != null) {
            mGroupLabel.setOnClickListener(l);
        }
    }

    public void updateCategory(String data) {
        if (mCategoryLabel != null) {
            mCategoryLabel.updateContent(data);
        }
    }

    public void updateGroup(String data) {
        if (mGroupLabel != null) {
            mGroupLabel.updateContent(data);
        }
    }


    public void updateType(int data) {
        if (mTypeWheel != null) {
            mTypeWheel.updateContentFromNet(data);
        }
    }

    /**
     * Rebinds the wheel to a single option, key "0" (virtual), and selects 0. updateData runs
     * before bindCardOptionList, the same order used in init.
     */
    public void setSpecialTypeWheel(){
        if(mTypeWheel != null){
            List<CardOptionEntity> options = new ArrayList<CardOptionEntity>();
            CardOptionEntity option1 = new CardOptionEntity();
            option1.optKey = String.valueOf(0);
            option1.optValue = context.getResources().getString(R.string.commodity_type_virtual);
            options.add(option1);
            mTypeWheel.updateData(typeEntity);
            mTypeWheel.bindCardOptionList(options);
            mTypeWheel.updateContentFromNet(0);
        }
    }

    /**
     * The wheel's sub drawable is hidden whichever value isClickable has, and mTypeWheel must
     * already be bound.
     */
    public void setTypeWheelUnclick(boolean isClickable){
        mTypeWheel.setWheelClickable(isClickable);
        mTypeWheel.getSubDrawable().setVisibility(View.GONE);
    }

    /**
     * Starts from the base result, but an empty child replaces it. Children are checked as
     * category, then group, then type: with the category filled and the group empty, the result is
     * commodity_please_input_group and the wheel is not checked.
     */
    @Override
    public int isDataValidated() {
        int ret = super.isDataValidated();
        if (mCategoryLabel != null && TextUtils.isEmpty(mCategoryLabel.getContent())) {
            ret = R.string.commodity_please_input_category;
        } else if (mGroupLabel != null && TextUtils.isEmpty(mGroupLabel.getContent())) {
            ret = R.string.commodity_please_input_group;
        } else if (mTypeWheel != null && TextUtils.isEmpty(mTypeWheel.getContent())) {
            ret = R.string.commodity_please_input_type;
        }

        return ret;
    }

    @Override
    public String getContent(int itemId) {
        // The default comes from the no-argument super.getContent(), not super.getContent(itemId),
        // so any id other than DATA_CHECK_TYPE_ID returns the base content.
        String content = super.getContent();

        switch (itemId) {
            case DATA_CHECK_TYPE_ID:
                if (mTypeWheel != null) {
                    content = mTypeWheel.getContent();
                }
                break;
        }
        return content;
    }
}
