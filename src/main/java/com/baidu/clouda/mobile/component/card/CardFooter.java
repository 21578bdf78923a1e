/*
 * A CardHeader laid out with widget_card_footer. It inherits the header's data binding and click
 * forwarding, and runs one more ViewUtils.inject call after the base setup.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;

public class CardFooter extends CardHeader {

    public CardFooter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardFooter(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.widget_card_footer;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // Runs after super.init, so the footer's views already exist.
        ViewUtils.inject(this, this, true);
    }

    /**
     * 修改subTitle字体颜色
     */
    @Override
    public void setSubTitleColor(int color) {
        // Looks the subtitle up by id on each call rather than using the injected field, and does
        // nothing if the footer layout lacks it.
        TextView subTitleView = (TextView) findViewById(R.id.subTitle);
        if (null != subTitleView)
            subTitleView.setTextColor(color);
    }
}
