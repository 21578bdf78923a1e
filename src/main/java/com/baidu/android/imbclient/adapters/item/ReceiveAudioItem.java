/*
 * Holds the views of one incoming voice-message row and drives its playback icon. The item is
 * stored in the view tags, so createReceiveAudioItem can find it again and reuse it for a recycled
 * row. init then rebinds the duration text, the bubble's minimum width and the unplayed marker to
 * the current message. startAnim and stopAnim share animDrawable. Starting swaps the speaker image
 * for a looping frame animation set as the background. Stopping halts it and restores the still
 * image.
 */
package com.baidu.android.imbclient.adapters.item;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.imsdk.chatmessage.messages.AudioMsg;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.clouda.mobile.crm.R;

public class ReceiveAudioItem extends ChatAdapterReceiveItem {

    public View mConvertView;

    public View mContentView;

    public ImageView mContentImageView;

    public TextView mAudioLengthTxt;

    public ImageView mAudioStatus;

    private boolean clicked = false;

    /**
     * The clicked flag sets only the marker's first visibility. init sets it again from the
     * message each time the row is bound.
     */
    public ReceiveAudioItem(Context context, LayoutInflater inflater, boolean clicked) {
        mConvertView = inflater.inflate(R.layout.bd_im_chating_receive_audio_item, null);
        mAudioLengthTxt = (TextView) mConvertView.findViewById(R.id.bd_im_chating_msg_audio_length);
        mContentImageView = (ImageView) mConvertView.findViewById(R.id.bd_im_chating_msg_content_audio);
        mContentView = mConvertView.findViewById(R.id.bd_im_chating_msg_content_layout);
        mAudioStatus = (ImageView) mConvertView.findViewById(R.id.bd_im_chating_msg_audio_status);
        if (clicked)
            mAudioStatus.setVisibility(View.INVISIBLE);
        else
            mAudioStatus.setVisibility(View.VISIBLE);
        mTimeTxt = (TextView) mConvertView.findViewById(R.id.bd_im_chating_time_txt);
        mHeadView = (ImageView) mConvertView.findViewById(R.id.bd_im_headview);

        // The bubble is tagged as well, so a click handler attached to the bubble can get this
        // item back.
        mContentView.setTag(this);
        mConvertView.setTag(this);
    }

    AnimationDrawable animDrawable;

    public void startAnim() {
        // The foreground image is cleared first because the frame animation is drawn as the
        // background, and an image on top would hide it.
        mContentImageView.setImageDrawable(null);
        mContentImageView.setBackgroundResource(R.anim.bd_im_anim_playing_left);
        animDrawable = (AnimationDrawable) mContentImageView.getBackground();
        animDrawable.setOneShot(false);
        if (!animDrawable.isRunning()) {
            animDrawable.start();
        }
    }

    public void stopAnim() {
        // If startAnim never ran, animDrawable is null, so the stop step is skipped and only the
        // still image is restored.
        if (animDrawable != null) {
            if (animDrawable.isRunning()) {
                animDrawable.stop();
            }
        }
        mContentImageView.setImageResource(R.drawable.bd_im_speck_left_3);
        mContentImageView.setBackgroundDrawable(null);
    }

    @Override
    public View getConvertView() {
        return this.mConvertView;
    }

    @Override
    public View getContentView() {
        return this.mContentView;
    }

    public static ReceiveAudioItem createReceiveAudioItem(Context context, LayoutInflater inflater, ChatMsg chatMsg,
            View convertView) {
        ReceiveAudioItem item;
        if (convertView != null && convertView.getTag() instanceof ReceiveAudioItem) {
            item = (ReceiveAudioItem) convertView.getTag();
        } else {
            item = new ReceiveAudioItem(context, inflater, chatMsg.isClicked());
        }
        return item;
    }

    @Override
    public void init(Context context, ChatMsg chatMsg) {
        AudioMsg audioMsg = (AudioMsg) chatMsg;
        // The duration is inserted into the string resource's format pattern.
        String audioLength = String.format(context.getString(R.string.bd_im_audio_length), audioMsg.getDuration());
        mAudioLengthTxt.setText(audioLength);
        float width = context.getResources().getDimension(R.dimen.bd_im_audio_msg_min_width);
        // The bubble's minimum width scales with duration through AdapterUtil.getMinWidth. For
        // example, a base of 100 px and a duration of 4 gives 140 px.
        int max = AdapterUtil.getMinWidth(width, audioMsg.getDuration());
        mContentView.setMinimumWidth(max);
        // The marker stays visible until the message is marked as clicked.
        if (audioMsg.isClicked()) {
            mAudioStatus.setVisibility(View.INVISIBLE);
        } else {
            mAudioStatus.setVisibility(View.VISIBLE);
        }
    }

}
