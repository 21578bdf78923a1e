/*
 * Maps the product schema reply and turns each schema field into a CardDynamicEntity for a dynamic
 * form. data lists field definitions, each with a type, validation rules and optional key/value
 * options. transferToDynamicEntity copies these onto the card: it converts options one by one
 * through transferToOptionEntity, the type string into a DynamicType enum, and the validate string
 * into a map from rule to message. commodityValue is marked JsonIgnore, so it must be set on the
 * schema entity before conversion for the card to receive it as dynValue.
 */
package com.baidu.clouda.mobile.bundle.commodity.response;

import android.text.TextUtils;

import com.baidu.clouda.mobile.component.card.CardDynamicEntity;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonField;
import com.baidu.clouda.mobile.utils.JsonUtils.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 商品Schema接口
 */
public class SpuSchemaGetResponse extends ZhiDaEntity {
    /**
     * 行业属性开启
     */
    public static final int INDUSTRY_ATTR_ON = 1;

    @JsonField("code")
    public String code;
    @JsonField("msg")
    public String msg;
    @JsonField("data")
    public SpuSchemaData data;

    public static class SpuSchemaData {
        @JsonField("product_type")
        public int productType;
        @JsonField("shop_total")
        public int shopTotal;
        @JsonField("fields")
        public SpuSchemaEntity[] fields;
    }

    public static class SpuSchemaEntity {
        @JsonField("name")
        public String name;
        @JsonField("title")
        public String title;
        @JsonField("type")
        public String type;
        @JsonField("validate")
        public String validate;
        @JsonField("validate_pattern")
        public String validatePattern;
        /**
         * INDUSTRY_ATTR_ON names the value 1 for this field, and transferToDynamicEntity does not
         * copy this field onto the card.
         */
        @JsonField("industry_attr")
        public int industryAttr;
        @JsonField("placeholder")
        public String placeholder;
        @JsonField("options")
        public SchemaOptionEntity[] options;
        /**
         * This value is the only input to dynValue, so it has to be assigned before
         * transferToDynamicEntity runs.
         */
        @JsonIgnore
        public String commodityValue;

        /**
         * 将{@link SpuSchemaEntity}转换成{@link CardDynamicEntity}
         */
        public static CardDynamicEntity transferToDynamicEntity(SpuSchemaEntity schemaEntity) {
            // A null schema entity gives a null card, so callers that collect the results must
            // allow null entries.
            CardDynamicEntity dynamicEntity = null;
            if (schemaEntity != null) {
                dynamicEntity = new CardDynamicEntity();
                dynamicEntity.dynName = schemaEntity.name;
                dynamicEntity.dynTitle = schemaEntity.title;
                dynamicEntity.dynPlaceHolder = schemaEntity.placeholder;
                dynamicEntity.dynValidatePattern = schemaEntity.validatePattern;
                // 对已选的值进行赋值
                dynamicEntity.dynValue = schemaEntity.commodityValue;
                // 若该项存在"option"字段，则进行下面赋值操作
                if (schemaEntity.options != null && schemaEntity.options.length > 0) {
                    // dynOptions is only assigned when at least one option exists; for null or
                    // empty options it keeps CardDynamicEntity's own initial value.
                    dynamicEntity.dynOptions = new ArrayList<CardDynamicEntity.CardOptionEntity>();
                    for (int i = 0; i < schemaEntity.options.length; i++) {
                        // A null element in options becomes a null entry in dynOptions, because
                        // transferToOptionEntity returns null for null.
                        dynamicEntity.dynOptions.add(SchemaOptionEntity.transferToOptionEntity(schemaEntity.options[i]));
                    }
                }
                // 对卡片类型做转换
                dynamicEntity.dynType = FrwUtils.convertStringToEnum(CardDynamicEntity.DynamicType.class,
                        schemaEntity.type);
                // "|" is swapped for "," with the literal replace before splitting, because
                // String.split takes a regex in which a bare "|" would not split on the pipe. Both
                // separators therefore act the same: "a|b#Msg,c" becomes "a,b#Msg,c", which splits
                // to "a", "b#Msg" and "c".
                if (!TextUtils.isEmpty(schemaEntity.validate)) {
                    // 替换"|"为","
                    String rulesString = schemaEntity.validate.replace("|", ",");
                    // 根据","切分出不同的规则来提示用户
                    String[] ruleStrings = rulesString.split(",");
                    if (ruleStrings != null) { // 存在校验规则
                        // The map is created whenever validate is non-empty, even when no rule
                        // survives: validate "," splits into an empty array and leaves the map
                        // empty.
                        dynamicEntity.dynValidateMap = new HashMap<String, String>();
                        for (int i = 0; i < ruleStrings.length; i++) {
                            // Empty pieces come from adjacent separators, as in "a,,b", and are
                            // skipped so that no empty key is added from them.
                            if (!TextUtils.isEmpty(ruleStrings[i])) {
                                // 将"字符长度100#Test"切分为[0]="字符长度100",[1]="Test"
                                String[] keyValuesStrings = ruleStrings[i].split("#");
                                if (keyValuesStrings != null) {
                                    // "x" and "x#" both split to one part and map x to "", while
                                    // "#y" maps an empty key to "y". "x#y#z" splits to three parts
                                    // and adds nothing. When two rules share a key, the later one
                                    // overwrites the earlier message.
                                    if (keyValuesStrings.length == 1) {
                                        // [0]="字符长度100"
                                        dynamicEntity.dynValidateMap.put(keyValuesStrings[0], "");
                                    } else if (keyValuesStrings.length == 2) {
                                        // [0]="字符长度100",[1]="Test"
                                        dynamicEntity.dynValidateMap.put(keyValuesStrings[0], keyValuesStrings[1]);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return dynamicEntity;
        }

        @Override
        public String toString() {
            // Arrays.toString calls each option's own toString and prints "null" when options is
            // null, so logging this entity cannot throw on missing options.
            return "SpuSchemaEntity [name=" + name + ", title=" + title + ", type=" + type + ", validate=" + validate
                    + ", validatePattern=" + validatePattern + ", industryAttr=" + industryAttr + ", placeholder="
                    + placeholder + ", options=" + Arrays.toString(options) + ", commodityValue=" + commodityValue + "]";
        }
    }

    public static class SchemaOptionEntity {
        @JsonField("key")
        public String key;
        @JsonField("value")
        public String value;

        /**
         * Returns null for null input; otherwise it copies key and value unchanged into a new
         * CardOptionEntity.
         */
        public static CardDynamicEntity.CardOptionEntity transferToOptionEntity(SchemaOptionEntity schemaEntity) {
            CardDynamicEntity.CardOptionEntity optionEntity = null;
            if (schemaEntity != null) {
                optionEntity = new CardDynamicEntity.CardOptionEntity();
                optionEntity.optKey = schemaEntity.key;
                optionEntity.optValue = schemaEntity.value;
            }
            return optionEntity;
        }

        @Override
        public String toString() {
            return "SchemaOptionEntity [key=" + key + ", value=" + value + "]";
        }
    }
}
