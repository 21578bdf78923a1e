/*
 * Holds the definition of one dynamic form field: its type, title, hint, value, options and name.
 * It also keeps a map of validation rules keyed by names such as VALIDATE_REQUIRED and
 * VALIDATE_MAX, and in dynCard the card bound to the field.
 */
package com.baidu.clouda.mobile.component.card;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class CardDynamicEntity {

    public enum DynamicType {
        text, multitext, radio, select, datetime, address
    }

    public static class CardOptionEntity {
        public String optKey;
        public String optValue;
    }

    public static final String VALIDATE_REQUIRED = "required";

    /**
     * CardEdit parses this rule's value as its maximum input length.
     */
    public static final String VALIDATE_MAX = "max";

    public static final String FILED_START_TIME = "start_time";

    public static final String FILED_END_TIME = "end_time";

    public CardBaser dynCard;

    public DynamicType dynType;

    public String dynTitle;

    public String dynPlaceHolder;

    public String dynValue;

    public List<CardOptionEntity> dynOptions;

    public String dynName;

    public HashMap<String, String> dynValidateMap;

    public String dynValidatePattern;

    /**
     * Returns null when there is no map or the key is null or empty. Otherwise it returns whatever
     * the map holds for the key, which may itself be null.
     */
    public String getValidateValue(String key) {
        String result = null;
        if (dynValidateMap != null && !TextUtils.isEmpty(key)) {
            result = dynValidateMap.get(key);
        }
        return result;
    }

    public boolean containsValidateKey(String key) {
        boolean result = false;
        if (dynValidateMap != null && !TextUtils.isEmpty(key)) {
            result = dynValidateMap.containsKey(key);
        }
        return result;
    }
}
