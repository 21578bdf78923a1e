/*
 * Stand-in for the feedback SDK's add-image listener: picks an image from the gallery; the
 * request code is the tile's index, which onActivityResult fills.
 */
package com.baidu.ufosdk.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

class AddImageClickListener implements View.OnClickListener {

    private final FeedbackViewPagerActivity activity;

    AddImageClickListener(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.pickingImage) {
            return;
        }
        int index = (Integer) v.getTag();
        activity.selectedImageIndex = index;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            activity.pickingImage = true;
            activity.startActivityForResult(intent, index);
        } catch (ActivityNotFoundException e) {
            activity.pickingImage = false;
        }
    }
}
