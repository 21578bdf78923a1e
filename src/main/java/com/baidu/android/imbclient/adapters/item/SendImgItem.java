/*
 * Builds and fills the list row for an outgoing image, with a cover and an upload-progress overlay
 * laid over the picture. createSendImgItem reuses a recycled row's holder or inflates a new row.
 * init reads the message's resend, success and status values to decide whether the overlay shows,
 * and updates its percentage label. setContentImage puts the bitmap in place and sizes the overlay
 * to match it.
 */
package com.baidu.android.imbclient.adapters.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.imbclient.utils.ChatUtils;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatmessage.messages.ImageMsg;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.widget.progress.RotateProgress;
import com.baidu.clouda.mobile.utils.LogUtils;

/**
 * 发送的图片消息Item
 *
 */
public class SendImgItem extends ChatAdapterSendItem {

    public View mConvertView;
    public ImageView mContentImg;
    private Context mContext;
    public ProgressBar mProgressBar;
    /**
     * The cover view and the uploading view form the overlay; init toggles them together, and
     * setContentImage gives both the same layout params.
     */
    private ImageView mCoverView;
    public View mContentView;
    private TextView mProgressTxt;
    public View mUploadingView;

    @SuppressLint("InflateParams")
    public SendImgItem(Context context, LayoutInflater inflater) {
        mContext = context;
        mConvertView = inflater.inflate(R.layout.bd_im_chating_send_img_item, null);
        mCoverView = (ImageView) mConvertView.findViewById(R.id.coverView);
        mUploadingView = mConvertView.findViewById(R.id.uploadingLayout);
        mProgressTxt = (TextView) mConvertView.findViewById(R.id.progressTV);
        mContentImg = (ImageView) mConvertView.findViewById(R.id.bd_im_chating_msg_content_img);
        mProgressBar = (ProgressBar) mConvertView.findViewById(R.id.bd_im_chating_progress);
        mHeadView = (ImageView) mConvertView.findViewById(R.id.bd_im_headview);
        mTimeTxt = (TextView) mConvertView.findViewById(R.id.bd_im_chating_time_txt);
        mContentView = mConvertView.findViewById(R.id.bd_im_chating_msg_content_layout);
        mSendFailView = (ImageView) mConvertView.findViewById(R.id.bd_im_chating_msg_send_status);
        mSendStatusLayout = mConvertView.findViewById(R.id.bd_im_chating_msg_send_status_layout);
        mSendProgressBar = (RotateProgress) mConvertView
                .findViewById(R.id.bd_im_chating_msg_send_progress);
        mConvertView.setTag(this);
    }

    @Override
    public View getConvertView() {
        return mConvertView;
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    public void showProcessBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProcessBar() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    public static SendImgItem createSendImgItem(Context context, LayoutInflater inflater,
            ChatMsg message, View convertView) {
        if ((convertView != null) && (convertView.getTag() instanceof SendImgItem)) {
            return (SendImgItem) convertView.getTag();
        } else {
            return new SendImgItem(context, inflater);
        }
    }

    @Override
    public void init(Context context, ChatMsg message) {
        LogUtils.d1(":");
        ImageMsg imageMsg = (ImageMsg) message;
        // A resent message never shows the overlay, whatever its progress or status.
        if (imageMsg.isReSend()) {
            mUploadingView.setVisibility(View.GONE);
            mCoverView.setVisibility(View.GONE);
        } else {
            // sending, progress
            if (imageMsg.getProgress() > 0 && imageMsg.getProgress() < 100) {
                mProgressTxt.setText(String.valueOf(imageMsg.getProgress()) + "%");
            }

            if (imageMsg.isMsgSendSuccess()) {
                mUploadingView.setVisibility(View.GONE);
                mCoverView.setVisibility(View.GONE);
            } else {
                // Status 1 shows the overlay and 2 hides it; any other status leaves both views as
                // they were, which on a recycled row is the previous message's state.
                if (imageMsg.getStatus() == 1) {
                    mUploadingView.setVisibility(View.VISIBLE);
                    mCoverView.setVisibility(View.VISIBLE);
                } else if (imageMsg.getStatus() == 2) {
                    mUploadingView.setVisibility(View.GONE);
                    mCoverView.setVisibility(View.GONE);
                }
            }
        }
        super.init(context, imageMsg);
    }
    /**
     * The bitmap must not be null, since its width and height are read right after it is shown.
     */
    public void setContentImage(Context context, ChatMsg message, Bitmap bitmap) {
        mContentImg.setImageBitmap(bitmap);

        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();

        //适应图片
        mContentImg.setMaxHeight(ChatUtils.dip2px(context, 118));
        mContentImg.setMaxWidth(ChatUtils.dip2px(context, 68));

        // These are the view's size from its last layout, which is 0 on a row that has not been
        // laid out yet.
        int containerH = mContentImg.getHeight();
        int containerW = mContentImg.getWidth();
        //图片太小
        int minBmpW = ChatUtils.dip2px(context, 46);
        int minBmpH = ChatUtils.dip2px(context, 46);
        // Compares raw bitmap pixels with 46 dp in pixels. If that converts to 92 px, a 60 by 300
        // bitmap is too narrow, so the overlay takes the image view's current size instead of the
        // bitmap's.
        if (bw < minBmpW || bh < minBmpH) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(containerW, containerH);
            lp.setMargins(10,0, 0,0);
            mCoverView.setLayoutParams(lp);
            mUploadingView.setLayoutParams(lp);
            return;
        }

        //显示图片

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bw, bh);
        lp.setMargins(10,0, 0,0);
        mCoverView.setLayoutParams(lp);
        mUploadingView.setLayoutParams(lp);
    }
}
