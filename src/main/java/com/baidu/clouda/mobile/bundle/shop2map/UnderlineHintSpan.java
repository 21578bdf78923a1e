/*
 * Clickable span for the hint text: it draws in a fixed color without underline, and on a click
 * that isFastClick lets through it opens the shop map preview for a result via the wrapper
 * fragment.
 */
package com.baidu.clouda.mobile.bundle.shop2map;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.WidgetUtils;

/**
* 可点击的提示文字，点击后打开店铺地图预览
*/
final class UnderlineHintSpan extends ClickableSpan {
    final ShopToMapWrapperFragment wrapper;

    UnderlineHintSpan(ShopToMapWrapperFragment f) {
        wrapper = f;
    }

    @Override
    public final void updateDrawState(final TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(wrapper.context.getResources().getColor(R.color.shop2map_list_preview_hint_color));
        ds.setUnderlineText(false);
    }

    @Override
    public final void onClick(View arg0) {
        LogUtils.d1("onTextClick........");
        if (!WidgetUtils.isFastClick()) {
            // The wrapper fragment is the result receiver and SHOP2MAP_PREVIEW the request code.
            ActivityUtils.startThirdActivityForResult(wrapper.activity, wrapper, ActivityUtils.FrwBusType.raw_slidr_shop2map_preview, null, null, ShopToMapWrapperFragment.SHOP2MAP_PREVIEW);
        }
    }
}
