/*
 * A form card with three text fields for a province, a city and an address, converted to and from
 * a JSON string through SchemaAddressEntity. updateContent parses incoming JSON and fills the
 * three fields. getContent reads the fields back and returns JSON only when all three are
 * non-empty. isDataValidated checks the same three texts against length limits and returns a
 * string resource id for the first field that fails, or 0 when all pass. updateData only changes
 * the title.
 */
package com.baidu.clouda.mobile.bundle.commodity.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.clouda.mobile.bundle.commodity.param.SchemaAddressEntity;
import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardDynamicEntity;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.JsonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardAddress extends CardBaser {
    @ViewInject(R.id.topLine)
    protected TextView mTopLine;
    @ViewInject(R.id.mainTitle)
    protected TextView mMainTitle;
    @ViewInject(R.id.mainEdit)
    protected EditText mMainEdit;
    @ViewInject(R.id.subEdit)
    protected EditText mSubEdit;
    @ViewInject(R.id.thirdEdit)
    protected EditText mThirdEdit;
    @ViewInject(R.id.bottomLine)
    protected TextView mBottomLine;

    /**
     * Lower length bound shared by all three fields: a one-character province such as "A" fails,
     * while "AB" passes.
     */
    private static final int MIN_TEXT_LENGTH = 2;
    private static final int PROVINCE_MAX_LENGTH = 10;
    private static final int CITY_MAX_LENGTH = 10;
    private static final int PLACE_MAX_LENGTH = 200;

    public CardAddress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardAddress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardAddress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardAddress(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.widget_card_address;
    }

    @Override
    public void updateData(Object data) {
        // A CardEntity supplies a string resource id, which is applied only when positive, so 0
        // keeps the current title. A CardDynamicEntity supplies literal title text instead.
        if (data != null && data instanceof CardEntity) {
            CardEntity param = (CardEntity) data;
            if (mMainTitle != null && param.mainTitleId > 0) {
                mMainTitle.setText(param.mainTitleId);
            }
        } else if (data instanceof CardDynamicEntity) {
            CardDynamicEntity param = (CardDynamicEntity) data;
            if (mMainTitle != null) {
                mMainTitle.setText(param.dynTitle);
            }
        }
    }

    @Override
    public void updateList(List<?> data) {
    }

    /**
     * The listener is not passed to any child view or to the base class, so it has no effect on
     * this card.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
    }

    public void setTopLineVisibility(int visibility) {
        if (mTopLine != null) {
            mTopLine.setVisibility(visibility);
        }
    }

    public void setBottomLineVisibility(int visibility) {
        if (mBottomLine != null) {
            mBottomLine.setVisibility(visibility);
        }
    }

    @Override
    public void updateContent(String content) {
        // If parsing throws, the error is logged and entity stays null, so the three fields keep
        // whatever text they had before.
        SchemaAddressEntity entity = null;
        try {
            entity = JsonUtils.fromJson(content, SchemaAddressEntity.class);
        } catch (Exception e) {
            LogUtils.e1("e="+e);
        }
        if (entity != null) {
            if (mMainEdit != null) {
                mMainEdit.setText(entity.provice);
            }
            if (mSubEdit != null) {
                mSubEdit.setText(entity.city);
            }
            if (mThirdEdit != null) {
                mThirdEdit.setText(entity.address);
            }
        }
    }

    @Override
    public String getContent() {
        String province = readText(mMainEdit);
        String city = readText(mSubEdit);
        String address = readText(mThirdEdit);
        // ret stays null when any field is empty or when serialization throws, so callers get null
        // rather than partial JSON.
        String ret = null;
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city) && !TextUtils.isEmpty(address)) {
            SchemaAddressEntity entity = new SchemaAddressEntity(province, city, address);
            try {
                ret = JsonUtils.toJson(entity);
            } catch (Exception e) {
                LogUtils.e1("e="+e);
            }
        }
        return ret;
    }

    /**
     * Returns null when the view or its editable text is missing; isLengthInvalid counts that as
     * invalid and TextUtils.isEmpty counts it as empty.
     */
    private static String readText(EditText edit) {
        String content = null;
        if (edit != null && edit.getEditableText() != null) {
            content = edit.getEditableText().toString();
        }
        return content;
    }

    /**
     * Fields are checked in a fixed order and only the first failure is reported. For example, a
     * 9-character province with a 1-character city returns card_address_city_invalid, and the
     * address is never checked.
     */
    @Override
    public int isDataValidated() {
        String province = readText(mMainEdit);
        String city = readText(mSubEdit);
        String address = readText(mThirdEdit);
        int errRes = 0;
        if (isLengthInvalid(province, PROVINCE_MAX_LENGTH)) {
            errRes = R.string.card_address_province_invalid;
        } else if (isLengthInvalid(city, CITY_MAX_LENGTH)) {
            errRes = R.string.card_address_city_invalid;
        } else if (isLengthInvalid(address, PLACE_MAX_LENGTH)) {
            errRes = R.string.card_address_place_invalid;
        }
        return errRes;
    }

    private static boolean isLengthInvalid(String text, int maxLen) {
        // Both bounds are inclusive: a length from 2 through maxLen passes, so a 200-character
        // address is accepted and a 201-character one is rejected.
        return text == null || text.length() < MIN_TEXT_LENGTH || text.length() > maxLen;
    }
}
