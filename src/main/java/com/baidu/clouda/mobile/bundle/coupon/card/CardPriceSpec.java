/*
 * Groups the coupon price-rule inputs: an amount field, a minimum-spend field and a check-type
 * wheel with two options. init builds each child's CardEntity and limits the two edits to seven
 * digits. The update methods push loaded values into the children. isDataValidated checks the
 * amount first and the minimum spend only when the amount passed. getContent(viewId), keyed by the
 * public DATA_*_ID constants, returns the two amounts converted from yuan to fen and returns the
 * wheel's selected key unchanged.
 */
package com.baidu.clouda.mobile.bundle.coupon.card;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardDynamicEntity.CardOptionEntity;
import com.baidu.clouda.mobile.component.card.CardEdit;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class CardPriceSpec extends CardBaser {
    private Context context;
    /**
     * Ids that callers pass to getContent(int) to choose which child's value to read. They equal
     * the child views' own resource ids.
     */
    public static final int DATA_AMOUNT_ID = R.id.amountEdit;
    public static final int DATA_LIMIT_COST_ID = R.id.limitCostEdit;
    public static final int DATA_CHECK_TYPE_ID = R.id.checkTypeWheel;
    private static final int MAX_AMOUNT_LENGTH = 7;
    /**
     * Largest value of seven digits, matching MAX_AMOUNT_LENGTH.
     */
    private static final int MAX_AMOUNT_VALUE = 9999999;

    private CardEntity amountEntity;
    private CardEntity limitCostEntity;
    private CardEntity checkTypeEntity;
    @ViewInject(R.id.amountEdit)
    protected CardEdit mAmountEdit;

    @ViewInject(R.id.limitCostEdit)
    protected CardEdit mLimitCostEdit;

    @ViewInject(R.id.checkTypeWheel)
    protected CardNormalWheel mCheckTypeWheel;

    public CardPriceSpec(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardPriceSpec(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardPriceSpec(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardPriceSpec(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.coupon_card_price_use_spec;
    }

    @Override
    protected void init(Context c) {
        super.init(c);
        // The context must be stored before the init steps, because initCheckTypeEntity reads the
        // option labels through it.
        context = c;

        initAmountEntity();
        initLimitCostEntity();
        initCheckTypeEntity();
    }

    @Override
    public void updateData(Object o) {
        // do nothing here
    }

    //init the spec amount field
    private void initAmountEntity() {
        amountEntity = new CardEntity(R.string.coupon_create_rule_amount,
                R.string.coupon_create_rule_amount_hint, 0);

        if (mAmountEdit != null) {
            mAmountEdit.updateData(amountEntity);
            // Caps input at seven characters, and the numeric input type keeps it to digits.
            mAmountEdit.setMaxWordNumber(MAX_AMOUNT_LENGTH, false);
            mAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            mAmountEdit.setBottomLineVisibility(View.GONE);
        }
    }

    //init the spec limitCost field
    private void initLimitCostEntity() {
        limitCostEntity = new CardEntity(R.string.coupon_create_rule_least_cost_limit,
                R.string.coupon_create_rule_least_cost_limit_hint, 0);

        if (mLimitCostEdit != null) {
            mLimitCostEdit.updateData(limitCostEntity);
            mLimitCostEdit.setMaxWordNumber(MAX_AMOUNT_LENGTH, false);
            mLimitCostEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            mLimitCostEdit.setBottomLineVisibility(View.GONE);
        }
    }

    //init the spec limit check type field
    private void initCheckTypeEntity() {
        checkTypeEntity = new CardEntity(R.string.coupon_create_rule_check_type, R.string.coupon_create_rule_check_type_hint,
                R.drawable.card_step_to_selector, R.string.coupon_create_rule_check_type_wheel_title);
        List<CardOptionEntity> options = new ArrayList<CardOptionEntity>();
        CardOptionEntity online = new CardOptionEntity();
        // The two options are stored under the string keys "1" and "4". updateCheckType finds them
        // by converting its int argument with String.valueOf, and the wheel's getContent returns
        // the key of the chosen one.
        online.optKey = String.valueOf(1);
        online.optValue = context.getResources().getString(R.string.coupon_create_rule_check_type_online);
        CardOptionEntity offline = new CardOptionEntity();
        offline.optKey = String.valueOf(4);
        offline.optValue = context.getResources().getString(R.string.coupon_create_rule_check_type_offline);
        options.add(online);
        options.add(offline);
        if (mCheckTypeWheel != null) {
            mCheckTypeWheel.updateData(checkTypeEntity);
            mCheckTypeWheel.bindCardOptionList(options);
        }
    }

    private void fillCheckTypeOptions(List<CardOptionEntity> options) {
        CardOptionEntity online = new CardOptionEntity();
        online.optKey = String.valueOf(1);
        online.optValue = context.getResources().getString(R.string.coupon_create_rule_check_type_online);
        CardOptionEntity offline = new CardOptionEntity();
        offline.optKey = String.valueOf(4);
        offline.optValue = context.getResources().getString(R.string.coupon_create_rule_check_type_offline);
        options.add(online);
        options.add(offline);
    }

    @Override
    public void updateList(List<?> arg0) {

    }

    @Override
    public void setOnClickListener(OnClickListener listener) {

    }

    //hide limit check type card
    public void hideCheckTypeCard() {
        // Hides the wheel and turns back on the limit-cost card's bottom line, which init turned
        // off.
        if (mCheckTypeWheel != null && mLimitCostEdit != null) {
            mLimitCostEdit.setBottomLineVisibility(View.VISIBLE);
            mCheckTypeWheel.setVisibility(View.GONE);
        }
    }

    /*
     *update spec amount
     * param     content  amount
     * return   void
     */
    public void updateAmontContent(String content) {
        if (mAmountEdit != null) {
            mAmountEdit.updateContent(content);
        }
    }

    /*
     *update spec limitCost
     * param     content  limitCost
     * return   void
     */
    public void updateLimitCostContent(String content) {
        if (mLimitCostEdit != null) {
            mLimitCostEdit.updateContent(content);
        }
    }

    /*
     *update spec checkType
     * param     checkType   online or offline check type key
     * return   void
     */
    public void updateCheckType(int checkType) {
        if (mCheckTypeWheel != null) {
            // The numeric type is matched against the option keys, so only 1 or 4 change the
            // selection.
            mCheckTypeWheel.updateContentFromNet(checkType);
        }
    }

    /*
     *Whether the rule set effective  and return the error string id
     * return   int
     */
    @Override
    public int isDataValidated() {
        // Returns 0 when valid, otherwise a string resource id for the first error found. The
        // amount check runs first, and the limit-cost check runs only if nothing has failed yet.
        int parentError = super.isDataValidated();
        int error = validateAmount(parentError);

        if (error == 0) {
            error = validateLimitCost(error);
        }
        return error;
    }

    private int validateAmount(int parentError) {
        // The result starts from the parent's error but can be replaced by an amount error. An
        // amount that passes all checks keeps the parent's value.
        int error = parentError;
        if (mAmountEdit != null) {
            String amount = mAmountEdit.getContent();
            if (TextUtils.isEmpty(amount)) {
                error = R.string.coupon_create_rule_amount_verify;
            } else if (CommonUtils.parseInt(amount, 0) > MAX_AMOUNT_VALUE) {
                error = R.string.coupon_create_rule_amount_invalid;
            } else {
                try {
                    // Separates an explicit zero, such as "0" or "000", from an empty field. If
                    // parsing throws, the exception is printed and no amount error is added.
                    int amountInt = Integer.parseInt(amount);
                    if (amountInt == 0) {
                        error = R.string.coupon_create_rule_amount_verify_zero;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return error;
    }

    private int validateLimitCost(int parentError) {
        int error = parentError;
        // The minimum spend is optional: an empty field is accepted. A non-empty value is only
        // checked against the seven-digit maximum.
        if (error == 0 && mLimitCostEdit != null) {
            String limitCost = mLimitCostEdit.getContent();
            if (TextUtils.isEmpty(limitCost)) {
                return 0;
            } else if (CommonUtils.parseInt(limitCost, 0) > MAX_AMOUNT_VALUE) {
                error = R.string.coupon_create_rule_amount_invalid;
            }
        }
        return error;
    }

    private int validateLeastCostRelation(int parentError) {
        int errorString = parentError;
        if (errorString == 0 && mAmountEdit != null && mLimitCostEdit != null) {
            String limiteCost = mLimitCostEdit.getContent();
            if (CommonUtils.parseInt(mAmountEdit.getContent(), 0) > CommonUtils.parseInt(limiteCost, 0)) {
                errorString = R.string.coupon_create_rule_least_cost_amount_verify;
            }
            if (TextUtils.isEmpty(limiteCost)) {
                return 0;
            } else {
                if (Integer.parseInt(limiteCost) == 0) {
                    errorString = R.string.coupon_create_rule_least_cost_verify_zero;
                }
            }
        }
        return errorString;
    }

    private static String yuanToFen(String yuan) {
        double yuanDouble = CommonUtils.parseDouble(yuan, 0.0);
        // Multiplies by 1000 and then divides by 10, so the net factor is 100, and the cast
        // truncates any fraction. For example, "12.5" becomes 12500.0 / 10 = 1250 fen. Text that
        // does not parse becomes 0.0 and so "0".
        int fen = (int) (yuanDouble * 1000 / 10);
        return String.valueOf(fen);
    }

    /*
     * Get content
     * param     viewId  the id of assign view
     * return   String
     */
    @Override
    public String getContent(int viewId) {
        // The amount and the limit cost are converted to fen; an unknown id yields the base
        // content.
        String content = super.getContent();
        // The two edits are converted from yuan to fen, the wheel returns its option key
        // unchanged, and any other id keeps the base card's content.
        switch (viewId) {
            case DATA_AMOUNT_ID:
                if (mAmountEdit != null) {
                    content = yuanToFen(mAmountEdit.getContent());
                }
                break;
            case DATA_LIMIT_COST_ID:
                if (mLimitCostEdit != null) {
                    content = yuanToFen(mLimitCostEdit.getContent());
                }
                break;
            case DATA_CHECK_TYPE_ID:
                if (mCheckTypeWheel != null) {
                    content = mCheckTypeWheel.getContent();
                }
                break;
            default:
                break;
        }
        return content;
    }
}
