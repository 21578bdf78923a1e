/*
 * A title card with a clickable sub area. updateData sets the title and, from a CardEntity, a
 * subtitle text and drawable, hiding each one whose id is 0. The entity is stored as the tag of
 * the sub container and of each shown sub view. A listener given to setOnClickListener goes to the
 * sub container, so it can read the entity back from the clicked view. The layout's popup button
 * is exposed for callers to show, hide or configure.
 */
package com.baidu.clouda.mobile.component.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.clouda.mobile.component.popupButton.PopupButton;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CardHeader extends CardBaser {

    @ViewInject(R.id.topLine)
    protected TextView mTopLine;

    @ViewInject(R.id.bottomLine)
    protected TextView mBottomLine;

    @ViewInject(R.id.mainTitle)
    protected TextView mMainTitle;

    @ViewInject(R.id.subContainer)
    protected LinearLayout mSubContainer;

    @ViewInject(R.id.subTitle)
    protected TextView mSubTitle;

    @ViewInject(R.id.subDrawable)
    protected TextView mSubDrawable;

    @ViewInject(R.id.popupButton)
    protected PopupButton mPopupButton;

    public CardHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardHeader(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.widget_card_header;
    }

    @Override
    public void updateData(Object data) {
        // Other data types, including CardDynamicEntity, are ignored.
        if (null != data) {
            if (data instanceof CardEntity) {
                CardEntity entity = (CardEntity) data;
                if (mMainTitle != null && entity.mainTitleId > 0) {
                    mMainTitle.setText(entity.mainTitleId);
                }

                if (null != mSubContainer) {
                    // The container is tagged even when both sub views end up hidden.
                    mSubContainer.setTag(data);
                }

                if (mSubTitle != null) {
                    if (entity.subTitleId > 0) {
                        mSubTitle.setText(entity.subTitleId);
                        mSubTitle.setTag(data);
                    } else {
                        // The view is hidden rather than blanked, and no branch here makes it
                        // visible again.
                        mSubTitle.setVisibility(GONE);
                    }
                }

                if (mSubDrawable != null) {
                    if (entity.subDrawableId > 0) {
                        mSubDrawable.setBackgroundResource(entity.subDrawableId);
                        mSubDrawable.setTag(data);
                    } else {
                        mSubDrawable.setVisibility(GONE);
                    }
                }
            }
        }
    }

    @Override
    public void updateList(List<?> dataList) {

    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        if (mSubContainer != null) {
            mSubContainer.setOnClickListener(listener);
        }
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

    public void setPopupButtonVisibility(int visibility) {
        if (null != mPopupButton) {
            mPopupButton.setVisibility(visibility);
        }
    }

    /**
     * May be null when the layout has no popup button.
     */
    public PopupButton getPopupButton() {
        return mPopupButton;
    }

    /**
     * 修改subTitle字体颜色
     */
    public void setSubTitleColor(int color) {
        // Reads the subtitle by id rather than through mSubTitle. CardFooter repeats this lookup
        // over its own layout.
        TextView subTitleView = (TextView) findViewById(R.id.subTitle);
        if (null != subTitleView)
            subTitleView.setTextColor(color);
    }
}
