/*
 * RecyclerView decoration that puts a gap of space pixels to the left of every item except the one
 * at position 0, so gaps fall only between items.
 */
package com.baidu.clouda.mobile.bundle.commodity.card;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public SpaceItemDecoration(int space){
        this.space =space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        if(parent.getChildPosition(view) != 0) {
            outRect.left = space;
        }
    }
}
