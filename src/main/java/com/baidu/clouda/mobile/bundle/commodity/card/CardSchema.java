/*
 * A container for dynamic form cards. Each child of mLinear is tagged with a CardDynamicEntity
 * that holds its field name, type, title and the card that edits it. getSchemaData goes through
 * the children and builds a name-to-value map, turning datetime values into Unix timestamp strings
 * and address values into JSONObjects. checkDataValidated goes through them in the same order and
 * returns the first required-field or per-card error as text, then checks that start and end times
 * are in order. The message formats it uses are loaded in init.
 */
package com.baidu.clouda.mobile.bundle.commodity.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.component.card.CardDynamicEntity;
import com.baidu.clouda.mobile.component.card.CardLinearGroup;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.ViewUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CardSchema extends CardLinearGroup {
    private String requiredFieldFormat;
    private String notEarlierThanNowFormat;
    private String notEarlierThanFormat;

    public CardSchema(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardSchema(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardSchema(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardSchema(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        ViewUtils.inject(this, this, true);

        requiredFieldFormat = context.getString(R.string.commodity_please_input_param);
        notEarlierThanNowFormat = context.getString(R.string.commodity_not_earlier_than_now);
        notEarlierThanFormat = context.getString(R.string.commodity_not_earlier_than);

        if (mHeader != null) {
            mHeader.setVisibility(View.GONE);
        }

        if (mFooter != null) {
            mFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null when there are no children; otherwise it returns a map, which may be empty. The
     * tag cast requires each child's tag to be a CardDynamicEntity or null.
     */
    public HashMap<String, Object> getSchemaData() {
        HashMap<String, Object> map = null;
        if (mLinear != null && mLinear.getChildCount() > 0) {
            map = new HashMap<String, Object>();

            for (int i = 0; i < mLinear.getChildCount(); i++) {
                final CardDynamicEntity dynEntity = (CardDynamicEntity) mLinear.getChildAt(i).getTag();
                // A child is skipped when its tag is missing, its name is empty or it has no card.
                if (dynEntity != null && !TextUtils.isEmpty(dynEntity.dynName) && dynEntity.dynCard != null) {
                    Object content = dynEntity.dynCard.getContent();
                    if (dynEntity.dynType == CardDynamicEntity.DynamicType.datetime) {
                        // A datetime string is converted to milliseconds by dateToLong, then to a
                        // Unix timestamp, then stored as a string.
                        content = String.valueOf(CommonUtils.transferToUnixTimeStamp(CommonUtils.dateToLong((String) content)));
                    } else if (dynEntity.dynType == CardDynamicEntity.DynamicType.address) {
                        try {
                            // Address content is expected to be a JSON string. On a JSONException
                            // the error is logged and the raw string is kept.
                            content = new JSONObject((String) content);
                        } catch (JSONException e) {
                            LogUtils.e1("e="+e);
                        }
                    }
                    // Null content is stored as "", so every accepted name gets a key in the map.
                    map.put(dynEntity.dynName, content == null ? "" : content);
                }
            }
        }
        return map;
    }

    public String checkDataValidated() {
        String err = null;

        // With an empty format or no container, nothing is checked and null is returned.
        if (!TextUtils.isEmpty(requiredFieldFormat) && mLinear != null) {
            String startName = null;
            long startValue = 0;
            String endName = null;
            long endValue = 0;

            for (int i = 0; i < mLinear.getChildCount(); i++) {
                final CardDynamicEntity dynEntity = (CardDynamicEntity) mLinear.getChildAt(i).getTag();
                if (dynEntity != null && dynEntity.containsValidateKey("required")
                        && dynEntity.dynCard != null && TextUtils.isEmpty(dynEntity.dynCard.getContent())) {
                    // The required-field message fills the format with the child's title.
                    err = String.format(requiredFieldFormat, dynEntity.dynTitle);
                    break;
                }

                if (dynEntity != null && dynEntity.dynCard != null) {
                    // A positive result is a string resource id, for example
                    // card_address_city_invalid from an address card, and it is turned into
                    // message text.
                    int ret = dynEntity.dynCard.isDataValidated();
                    if (ret > 0) {
                        err = getContext().getString(ret);
                        break;
                    }
                }

                // The start and end fields are found by their names "start_time" and "end_time",
                // and their titles are kept for the messages.
                if ("start_time".equals(dynEntity.dynName)) {
                    startName = dynEntity.dynTitle;
                    if (dynEntity.dynCard != null) {
                        startValue = CommonUtils.dateToLong(dynEntity.dynCard.getContent());
                    }
                } else if ("end_time".equals(dynEntity.dynName)) {
                    endName = dynEntity.dynTitle;
                    if (dynEntity.dynCard != null) {
                        endValue = CommonUtils.dateToLong(dynEntity.dynCard.getContent());
                    }
                }
            }

            // This runs even after the loop stopped on an error, so a date error replaces an
            // earlier message. A start time before now is reported first; otherwise an end time
            // earlier than the start, such as 09:00 against 10:00 on the same day, gives
            // notEarlierThanFormat filled with the end title, then the start title.
            if (startValue > 0 && endValue > 0) {
                if (startValue < System.currentTimeMillis()) {
                    err = String.format(notEarlierThanNowFormat, startName);
                } else if (endValue < startValue) {
                    err = String.format(notEarlierThanFormat, endName, startName);
                }
            }
        }

        return err;
    }
}
