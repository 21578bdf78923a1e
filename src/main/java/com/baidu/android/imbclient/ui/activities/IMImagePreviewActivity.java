/*
 * Builds one full-screen ImageView in code and reads the path extra. Web addresses go to the
 * shared image loader, and anything else is decoded directly as a local file. A tap anywhere
 * finishes the activity.
 */
package com.baidu.android.imbclient.ui.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.clouda.mobile.utils.ImageHelper;

/**
 * 全屏看一张聊天图片。extra com.baidu.imsdk.img_file_path：本地路径、file:// 地址或 http 地址；点一下关闭。
 */
public class IMImagePreviewActivity extends Activity {
    public static final String EXTRA_IMG_FILE_PATH = "com.baidu.imsdk.img_file_path";

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        // A missing or empty extra closes the screen at once; ChatMsgItemClickListener sends an
        // empty string when an image has neither a local nor a remote URL.
        String path = getIntent().getStringExtra(EXTRA_IMG_FILE_PATH);
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            ImageHelper.getImageLoader().displayImage(path, imageView, ImageHelper.getImageOptions4ChatPic());
        } else {
            imageView.setImageDrawable(Drawable.createFromPath(path));
        }
    }
}
