/*
 * A card for a commodity's name and description, made of a single edit card and an extended edit
 * card. init gives both hint-only descriptors, caps the name at 50 words and hides the outer
 * divider lines. updateName and updateDetail push text in. getContent(int) reads a field back
 * using the view-id constants, and isDataValidated requires only the name.
 */
package com.baidu.clouda.mobile.bundle.commodity.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardEdit;
import com.baidu.clouda.mobile.component.card.CardEditEx;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardDetail extends CardBaser {
    @ViewInject(R.id.nameEdit)
    protected CardEdit mNameEdit;
    @ViewInject(R.id.contentEdit)
    protected CardEditEx mContentEdit;


    private CardEntity nameEntity;
    private CardEntity contentEntity;

    /**
     * Both keys are the child views' own ids and are passed to getContent(int) to choose which
     * field to read.
     */
    public static final int DATA_NAME = R.id.nameEdit;
    public static final int DATA_CONTENT = R.id.contentEdit;

    public CardDetail(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardDetail(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.commodity_card_detail;
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // Title and icon ids are 0, so only the hint resource is supplied.
        nameEntity = new CardEntity(0,R.string.commodity_hint_name,0);

        if (mNameEdit != null) {
            mNameEdit.updateData(nameEntity);
            // Caps the name at 50 through setMaxWordNumber.
            mNameEdit.setMaxWordNumber(50);
            mNameEdit.setTopLineVisibility(View.GONE);
        }

        contentEntity = new CardEntity(0,R.string.commodity_hint_content,0);

        if(mContentEdit != null){
            mContentEdit.updateData(contentEntity);
            mContentEdit.setBottomLineVisibility(View.GONE);
        }
    }

    @Override
    public void updateData(Object data) {

    }

    @Override
    public void updateList(List<?> data) {

    }

    @Override
    public void setOnClickListener(OnClickListener l) {

    }

    public void updateName(String name){
        if (mNameEdit != null) {
            mNameEdit.updateContent(name);
        }
    }

    public void updateDetail(String content){
        if(mContentEdit != null){
            mContentEdit.updateContent(content);
        }
    }


    /**
     * Only the name is required: an empty description never produces an error, while an empty name
     * replaces the base result with commodity_please_input_name.
     */
    @Override
    public int isDataValidated() {
        int ret = super.isDataValidated();
        if (mNameEdit != null && TextUtils.isEmpty(mNameEdit.getContent())) {
            ret = R.string.commodity_please_input_name;
        }
        return ret;
    }

    @Override
    public String getContent(int itemId) {
        // Starts from super.getContent(itemId), so ids other than DATA_NAME and DATA_CONTENT
        // return whatever the base class gives.
        String content = super.getContent(itemId);
        switch (itemId) {
            case DATA_NAME:
                if (mNameEdit != null) {
                    content = mNameEdit.getContent();
                }
                break;
            case DATA_CONTENT:
                if(mContentEdit != null){
                    content = mContentEdit.getContent();
                }
                break;
        }
        return content;
    }
}
