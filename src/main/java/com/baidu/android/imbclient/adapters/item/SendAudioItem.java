/*
 * Builds and fills the list row for an outgoing voice message. The constructor also looks up the
 * send-status views kept by the base send item, and createSendAudioItem reuses a recycled row's
 * holder or inflates a new one. init shows the duration and sets the bubble's minimum width.
 * startAnim and stopAnim switch the speaker icon between a looping playback animation and a static
 * image, and share mAnimation, so stopAnim only stops what an earlier startAnim started.
 */
package com.baidu.android.imbclient.adapters.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.imsdk.chatmessage.messages.AudioMsg;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.mdui.widget.progress.RotateProgress;

/**
 * 发送的语音消息Item
 *
 */
public class SendAudioItem extends ChatAdapterSendItem {

    public View mConvertView;
    public ImageView mContentIV;
    public TextView mAudioLengthTxt;

    public View mContentView;
    /**
     * Set by startAnim and null until the first start, which is why stopAnim checks it before
     * stopping.
     */
    AnimationDrawable mAnimation;

    @SuppressLint("InflateParams")
    public SendAudioItem(Context context, LayoutInflater inflater) {

        mConvertView = inflater.inflate(R.layout.bd_im_chating_send_audio_item, null);
        mAudioLengthTxt = (TextView) mConvertView.findViewById(R.id.bd_im_chating_msg_audio_length);
        mContentIV = (ImageView) mConvertView.findViewById(R.id.bd_im_chating_msg_content_audio);
        mContentView = mConvertView.findViewById(R.id.bd_im_chating_msg_content_layout);
        mHeadView = (ImageView) mConvertView.findViewById(R.id.bd_im_headview);
        mTimeTxt = (TextView) mConvertView.findViewById(R.id.bd_im_chating_time_txt);
        mSendFailView = (ImageView) mConvertView.findViewById(R.id.bd_im_chating_msg_send_status);
        mSendStatusLayout = mConvertView.findViewById(R.id.bd_im_chating_msg_send_status_layout);
        mSendProgressBar = (RotateProgress) mConvertView
                .findViewById(R.id.bd_im_chating_msg_send_progress);
        // The bubble also carries this holder in its tag, so code handed only the bubble view can
        // reach the item.
        mContentView.setTag(this);
        mConvertView.setTag(this);
    }

    @Override
    public View getConvertView() {
        return mConvertView;
    }

    public void startAnim() {
        // Clears the foreground image so it does not cover the animation, which is drawn as the
        // background.
        mContentIV.setImageDrawable(null);
        mContentIV.setBackgroundResource(R.anim.bd_im_anim_playing_right);
        // The cast holds only if the background resource is an animation list.
        mAnimation = (AnimationDrawable) mContentIV.getBackground();
        mAnimation.setOneShot(false);
        if (!mAnimation.isRunning()) {
            mAnimation.start();
        }

    }

    public void stopAnim() {
        if (mAnimation != null && mAnimation.isRunning()) {
            mAnimation.stop();
        }
        // Undoes both steps of startAnim: the static speaker image returns and the animated
        // background is removed.
        mContentIV.setImageResource(R.drawable.bd_im_speck_right_3);
        mContentIV.setBackgroundDrawable(null);
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    public static SendAudioItem createSendAudioItem(Context context, LayoutInflater inflater,
            ChatMsg message, View convertView) {
        if ((convertView != null) && (convertView.getTag() instanceof SendAudioItem)) {
            return (SendAudioItem) convertView.getTag();
        } else {
            return new SendAudioItem(context, inflater);
        }
    }

    @Override
    public void init(Context context, ChatMsg message) {
        AudioMsg audioMsg = (AudioMsg) message;
        int duration = audioMsg.getDuration();
        String length_tip = String.format(context.getString(R.string.bd_im_audio_length), duration);
        mAudioLengthTxt.setText(length_tip);
        float minDimen = context.getResources().getDimension(R.dimen.bd_im_audio_msg_min_width);
        // The result is set as a minimum rather than a fixed width, so content wider than the
        // computed value can still widen the bubble.
        int minWidth = AdapterUtil.getMinWidth(minDimen, duration);
        mContentView.setMinimumWidth(minWidth);
        // Base send handling runs after the audio-specific fields are filled.
        super.init(context, audioMsg);
    }

}
