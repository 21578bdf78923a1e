/*
 * Holds the views of one incoming image row and handles its loading and sizing.
 * createReceiveImgItem reuses a recycled row whose tag is this class. init shows the spinner only
 * while the message's progress is strictly between 0 and 100. loadImg asks the shared image loader
 * for a scaled copy via an address built by getFileUiUrl, and the result goes to the caller's
 * listener. setContentImage takes a bitmap, shows it and sets size bounds based on its
 * orientation.
 */
package com.baidu.android.imbclient.adapters.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.android.imbclient.utils.ChatUtils;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatmessage.messages.ImageMsg;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.net.URLEncoder;

public class ReceiveImgItem extends ChatAdapterReceiveItem {

    /**
     * The context is kept for getScreenWidth, which getFileUiUrl calls when an image is loaded.
     */
    private Context context;
    public View mConvertView;

    public ImageView mContentImg;
    public ProgressBar mProgressBar;
    public View mContentView;


    @SuppressLint("InflateParams")
    public ReceiveImgItem(Context context, LayoutInflater inflater) {
        this.context = context;
        mConvertView = inflater.inflate(R.layout.bd_im_chating_receive_img_item, null);
        mProgressBar = (ProgressBar) mConvertView.findViewById(R.id.bd_im_chating_progress);

        mContentImg = (ImageView) mConvertView.findViewById(R.id.bd_im_chating_msg_content_img);
        mContentView = mConvertView.findViewById(R.id.bd_im_chating_msg_content_layout);

        mTimeTxt = (TextView) mConvertView.findViewById(R.id.bd_im_chating_time_txt);
        mHeadView = (ImageView) mConvertView.findViewById(R.id.bd_im_headview);

        mConvertView.setTag(this);
    }

    @Override
    public View getConvertView() {
        return this.mConvertView;
    }

    @Override
    public View getContentView() {
        return this.mContentView;
    }

    public void showProcessBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProcessBar() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    public static ReceiveImgItem createReceiveImgItem(Context context, LayoutInflater inflater, ChatMsg chatMsg,
            View convertView) {
        ReceiveImgItem item;
        if (convertView != null && convertView.getTag() instanceof ReceiveImgItem) {
            item = (ReceiveImgItem) convertView.getTag();
        } else {
            item = new ReceiveImgItem(context, inflater);
        }
        return item;
    }

    @Override
    public void init(Context context, ChatMsg chatMsg) {
        ImageMsg imageMsg = (ImageMsg) chatMsg;
        // Progress 0 and 100 both hide the spinner, while 50 shows it.
        if (imageMsg.getProgress() > 0 && imageMsg.getProgress() < 100) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public void setContentImage(Context context, ChatMsg chatMsg, Bitmap bitmap) {
        mContentImg.setImageBitmap(bitmap);
        int weight = 0;
        int height = 0;
        if (bitmap != null) {
            weight = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        // Sizes are given in dp and converted by ChatUtils.dip2px, so the bounds follow screen
        // density. The view is at least 46 dp on each side.
        mContentImg.setMinimumHeight(ChatUtils.dip2px(context, 46));
        mContentImg.setMinimumWidth(ChatUtils.dip2px(context, 46));
        // A picture taller than it is wide is capped at 68 dp wide by 118 dp high. A square or
        // wide picture is capped at 124 by 124, and so is a null bitmap, whose sizes stay 0.
        if (weight < height) {
            mContentImg.setMaxHeight(ChatUtils.dip2px(context, 118));
            mContentImg.setMaxWidth(ChatUtils.dip2px(context, 68));
        } else {
            mContentImg.setMaxHeight(ChatUtils.dip2px(context, 124));
            mContentImg.setMaxWidth(ChatUtils.dip2px(context, 124));
        }
    }

    public void loadImg(Context context, ChatMsg chatMsg, ImageLoadingListener listener) {
        ImageMsg imageMsg = (ImageMsg) chatMsg;
        imageMsg.getRemoteUrl();
        String loader;
        String url = getFileUiUrl(imageMsg);
        loader = url;
        // The 200 by 200 ImageSize is the target size the loader is asked to decode to, separate
        // from the width requested in the address.
        ImageSize imageSize = new ImageSize(200, 200);
        ImageHelper.getImageLoader().loadImage(loader, imageSize, listener);
    }

    private String getFileUiUrl(ImageMsg imageMsg) {
        int screenWidth = getScreenWidth();
        StringBuilder sb = new StringBuilder();
        String result = null;
        try {
            // The remote URL is UTF-8 encoded so it fits as a single query value. w asks for a
            // third of the screen width, so 1080 px gives w=360.
            sb.append("http://imageproxy.example:80/img/?url=")
                    .append(URLEncoder.encode(imageMsg.getRemoteUrl(), "UTF-8")).append("&w=")
                    .append(String.valueOf(screenWidth / 3));
            result = sb.toString();
        } catch (Exception e) {
            LogUtils.e1("getFileUiUrl", e);
        }
        return result;
    }

    private int getScreenWidth() {
        // The width comes from the context's current display metrics, in physical pixels.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return screenWidth;
    }

}
