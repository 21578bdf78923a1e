/*
 * Stand-in for the feedback SDK's thumbnail view: a plain ImageView.
 */
package com.baidu.ufosdk.ui;

import android.content.Context;
import android.widget.ImageView;

class ThumbnailImageView extends ImageView {

    ThumbnailImageView(Context context) {
        super(context);
    }
}
