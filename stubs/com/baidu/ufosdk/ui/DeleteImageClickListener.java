/*
 * Stand-in for the feedback SDK's delete-image listener: drops the tagged image; when none is
 * left, the "add more" tile becomes the "add image" tile again.
 */
package com.baidu.ufosdk.ui;

import android.view.View;

import com.baidu.ufosdk.util.ImageResources;

class DeleteImageClickListener implements View.OnClickListener {

    private final FeedbackViewPagerActivity activity;

    DeleteImageClickListener(FeedbackViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        if (index < 0 || index >= activity.imageBytes.size() - 1) {
            return;
        }
        activity.imageBytes.remove(index);
        if (activity.imageBytes.size() == 1) {
            activity.imageBytes.set(0, ImageResources.getAddImage(activity));
        }
        activity.renderImages();
    }
}
