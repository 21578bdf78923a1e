/*
 * Card holding three edit fields for a commodity spec: price and original price typed in yuan with
 * decimals, and stock as a whole number. Values come in through updatePrice, updateOriginal and
 * updateStock, where money arrives in cents and formatMoney shows it in yuan. getContent reverses
 * this with toCents, so callers read cents again. isDataValidated checks the same fields against
 * cent limits in a fixed order and reports one message id. init sets up the fields and skips any
 * whose injected view is null.
 */
package com.baidu.clouda.mobile.bundle.commodity.card;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.clouda.mobile.component.card.CardBaser;
import com.baidu.clouda.mobile.component.card.CardEdit;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

/**
 * 价格/原价/库存
 */
public class CardSpec extends CardBaser {


    /**
     * The field ids double as keys for getContent, so a caller asks for a value by passing the
     * view id of its field.
     */
    public static final int DATA_PRICE = R.id.priceEdit;

    public static final int DATA_ORIGINAL = R.id.originalEdit;

    public static final int DATA_STOCK = R.id.stockEdit;


    //
    //    价格、原价以分为单位：规格价格至少为1分，最大9999999分
    //    规格原价可以为0，最大9999999分
    //    库存数量最大99999999

    private   static final int MAX_STOCK_VALUE = 99999999;

    /**
     * Price and original limits are in cents, so 9999999 allows at most 99999.99 yuan.
     */
    private  static final int MAX_PRICE_VALUE = 9999999;

    private  static final int MIN_VALUE = 1;

    private static final int MAX_ORIGINAL_VALUE = 9999999;




    private CardEntity mPriceEntity;

    private CardEntity mOriginalEntity;

    private CardEntity mStockEntity;


    @ViewInject(R.id.priceEdit)
    protected CardEdit mPriceEdit;

    @ViewInject(R.id.originalEdit)
    protected CardEdit mOriginalEdit;

    @ViewInject(R.id.stockEdit)
    protected CardEdit mStockEdit;


    public CardSpec(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardSpec(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardSpec(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardSpec(Context context) {
        super(context);
    }


    @Override
    protected int layoutId() {
        return R.layout.commodity_card_spec;
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // Each entity gives its field a label and hint string. Price and original price accept a
        // decimal point because they are typed in yuan, while stock takes digits only.
        mPriceEntity = new CardEntity(R.string.commodity_field_price, R.string.commodity_hint_price, 0);
        if (mPriceEdit != null) {
            mPriceEdit.updateData(mPriceEntity);
            mPriceEdit.setMaxWordNumber(8, false);
            mPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mPriceEdit.setTopLineVisibility(View.GONE);
        }


        mOriginalEntity = new CardEntity(R.string.commodity_field_original, R.string.commodity_hint_original, 0);
        if (mOriginalEdit != null) {
            mOriginalEdit.updateData(mOriginalEntity);
            mOriginalEdit.setMaxWordNumber(8, false);
            mOriginalEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            mOriginalEdit.setTopLineVisibility(View.GONE);
        }


        mStockEntity = new CardEntity(R.string.commodity_field_stock, R.string.commodity_hint_stock, 0);
        if (mStockEdit != null) {
            mStockEdit.updateData(mStockEntity);
            mStockEdit.setMaxWordNumber(8, false);
            mStockEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            mStockEdit.setTopLineVisibility(View.GONE);
        }

    }

    /**
     * Left empty, so generic data pushes are ignored and the fields are filled only through the
     * three update methods below.
     */
    @Override
    public void updateData(Object data) {
    }

    @Override
    public void updateList(List<?> list) {

    }

    /**
     * Overridden to do nothing, so a click listener set on this card is never attached.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
    }


    /**
     * Expects the price in cents; formatMoney turns "1999" into "19.99" for display.
     */
    public void updatePrice(String value) {
        if (mPriceEdit != null) {
            mPriceEdit.updateContent(formatMoney(value));
        }
    }

    public void updateOriginal(String value) {
        if (mOriginalEdit != null) {
            mOriginalEdit.updateContent(formatMoney(value));
        }
    }

    /**
     * Stock is shown as given, with no unit conversion.
     */
    public void updateStock(String value) {
        if (mStockEdit != null) {
            mStockEdit.updateContent(value);
        }
    }


    @Override
    public int isDataValidated() {
        // Starts from the base class result. The price check may replace it, and the later checks
        // run only while it is still 0, so the first failing field after price wins.
        int ret = super.isDataValidated();

        if (mPriceEdit != null) {
            String value = mPriceEdit.getContent();
            // The typed yuan value is converted to cents before the range check. "0.001" gives 0
            // cents and is rejected as invalid, and "100000" gives 10000000 cents, which exceeds
            // the limit.
            int content = CommonUtils.parseInt(toCents(value), 0);
            if (TextUtils.isEmpty(value)) {
                ret = R.string.commodity_please_input_price;
            }else if (content <= 0 || content > MAX_PRICE_VALUE) {
                ret = R.string.commodity_price_invalid;
            }
        }

        if (ret == 0) {
            if (mOriginalEdit != null) {
                String value = mOriginalEdit.getContent();
                int content = CommonUtils.parseInt(toCents(value), 0);

                // 原价可以不输入，只检查上限
                if (content > MAX_ORIGINAL_VALUE ) {
                    ret = R.string.commodity_original_invalid;
                }

            }
        }

        if (ret == 0) {
            if (mStockEdit != null) {
                String value = mStockEdit.getContent();
                if (TextUtils.isEmpty(value)) {
                    ret = R.string.commodity_please_input_stock;
                }else if (CommonUtils.parseInt(value, 0) > MAX_STOCK_VALUE) {
                    ret = R.string.commodity_stock_invalid;
                }
            }
        }


        return ret;
    }


    /**
     * Turns a cent string into yuan with exactly two decimals: "5" becomes "0.05" and "1234"
     * becomes "12.34". Null or non-numeric input is logged and yields "0.00".
     */
    private static String formatMoney(String value) {
        String formattedPrice = "0.00";
        try {
            double price = Double.valueOf(value)/100;
            DecimalFormat df = (DecimalFormat) DecimalFormat.getCurrencyInstance(Locale.CHINA);
            //显示的位数保留设置
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);
            df.setDecimalSeparatorAlwaysShown(true);//当小数的位数为0时，强制显示小数点
            df.applyPattern("#0.00");
            formattedPrice = df.format(price);
        } catch (Exception e) {
            LogUtils.errorNoTag("e="+e);
        }
        return formattedPrice;
    }



    /**
     * Converts yuan to cents by multiplying by 1000, dividing by 10 and casting to int: "1.5"
     * gives 150. Digits past the second decimal are truncated rather than rounded.
     */
    private static String toCents(String yuan) {
        double price = CommonUtils.parseDouble(yuan, 0);
        return String.valueOf((int) ((price * 1000) / 10));
    }


    @Override
    public String getContent(int id) {
        // Ids other than the three fields keep the base class value.
        String ret = super.getContent(id);

        switch (id) {
            // Price and original price are returned in cents, the same unit that updatePrice and
            // updateOriginal expect.
            case DATA_PRICE:
                if (mPriceEdit != null) {
                    ret = toCents(mPriceEdit.getContent());
                }
                break;

            case DATA_ORIGINAL:
                if (mOriginalEdit != null) {
                    ret = toCents(mOriginalEdit.getContent());
                }
                break;

            case DATA_STOCK:
                if (mStockEdit != null) {
                    ret = mStockEdit.getContent();
                }
                break;
        }

        return ret;
    }




}
