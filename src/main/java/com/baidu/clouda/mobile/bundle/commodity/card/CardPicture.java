/*
 * A card that shows commodity pictures in a horizontal list, built on the recycler group card.
 * init titles the header, hides its divider lines and the footer, sets a horizontal layout manager
 * with item spacing and side margins, and attaches an adapter that starts with no data. updateList
 * replaces the adapter's data and getImageList reads it back. Click and long-click listeners go to
 * the adapter, and validation requires more than one adapter item.
 */
package com.baidu.clouda.mobile.bundle.commodity.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.clouda.mobile.bundle.commodity.adapter.PictureRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.commodity.param.ImageItemEntity;
import com.baidu.clouda.mobile.bundle.order.manager.WrapLinearLayoutManager;
import com.baidu.clouda.mobile.component.card.CardEntity;
import com.baidu.clouda.mobile.component.card.CardRecyclerGroup;
import com.baidu.clouda.mobile.crm.R;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public class CardPicture extends CardRecyclerGroup {
    private PictureRecyclerAdapter pictureAdapter;
    private CardEntity headerEntity;

    public CardPicture(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CardPicture(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardPicture(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardPicture(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // Runs annotation-based view injection on this view after super.init has set up the
        // inherited header, footer and recycler.
        ViewUtils.inject(this, this, true);

        headerEntity = new CardEntity(R.string.commodity_field_picture);
        if (mHeader != null) {
            mHeader.updateData(headerEntity);
            mHeader.setTopLineVisibility(View.GONE);
            mHeader.setBottomLineVisibility(View.GONE);
        }

        if (mFooter != null) {
            mFooter.setVisibility(View.GONE);
        }

        if (mRecycler != null) {
            // orientation 0: horizontal
            WrapLinearLayoutManager layoutManager = new WrapLinearLayoutManager(context, 0, false);
            mRecycler.setLayoutManager(layoutManager);
            // Adds a gap between pictures, sized by the commodity_card_picture_margin_right
            // dimension.
            mRecycler.addItemDecoration(new SpaceItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.commodity_card_picture_margin_right)));

            // The adapter starts with a null list; images arrive later through updateList.
            pictureAdapter = new PictureRecyclerAdapter(null);
            mRecycler.setAdapter(pictureAdapter);

            // The cast requires the recycler's layout params to be LinearLayout.LayoutParams; a
            // different parent layout would throw ClassCastException here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRecycler.getLayoutParams();
            params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.card_header_main_title_margin_left);
            // The right margin copies the left one so the strip is inset equally on both sides.
            params.rightMargin = params.leftMargin;
            mRecycler.setLayoutParams(params);
        }
    }

    @Override
    public void updateList(List<?> data) {
        if (pictureAdapter != null) {
            // Unchecked cast: callers must pass a list of ImageItemEntity, because the element
            // type is not checked here.
            pictureAdapter.replaceData((List<ImageItemEntity>) data);
        }
    }

    public List<ImageItemEntity> getImageList() {
        // Returns null when no adapter was created, which happens when the recycler was not bound.
        List<ImageItemEntity> ret = null;
        if (pictureAdapter != null) {
            ret = pictureAdapter.getImageList();
        }
        return ret;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        if (pictureAdapter != null) {
            pictureAdapter.setOnClickListener(l);
        }
    }

    @Override
    public int isDataValidated() {
        int ret = super.isDataValidated();

        // An item count of 0 or 1 gives commodity_please_input_picture; from 2 items on, the base
        // result is kept.
        if (pictureAdapter != null && pictureAdapter.getItemCount() <= 1) {
            ret = R.string.commodity_please_input_picture;
        }

        return ret;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // The long-click listener is forwarded to the adapter, not set on this view.
        if (pictureAdapter != null) {
            pictureAdapter.setOnLongClickListener(l);
        }
    }
}
