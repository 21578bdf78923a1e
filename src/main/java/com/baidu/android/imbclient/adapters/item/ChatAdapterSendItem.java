/*
 * Base for outgoing-message rows: it holds the views every send row shares and draws the send
 * status. Subclasses supply the row and bubble views. They must assign the status layout, spinner
 * and fail icon before init, because init goes straight to setSendStatus, which uses all three.
 */
package com.baidu.android.imbclient.adapters.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.clouda.mobile.mdui.widget.progress.RotateProgress;

public abstract class ChatAdapterSendItem {

    public TextView mTimeTxt;

    public ImageView mHeadView;

    public View mSendStatusLayout;
    public RotateProgress mSendProgressBar;
    public ImageView mSendFailView;

    public abstract View getConvertView();

    /**
     * @return Bubble
     */
    public abstract View getContentView();

    /**
     * Init the UI of item,if you must do
     * 
     * @param context
     * @param chatMsg
     */
    public void init(Context context, ChatMsg chatMsg) {
        setSendStatus(chatMsg);
    }

    public void setSendStatus(ChatMsg chatMsg) {

        // On success the status area is hidden with INVISIBLE, which keeps its space in the
        // layout.
        if (chatMsg.isMsgSendSuccess()) {
            // set not fail
            mSendStatusLayout.setVisibility(View.INVISIBLE);
        } else {
            // set fail
            mSendStatusLayout.setVisibility(View.VISIBLE);
            // status 2: send failed, status 1: sending
            if (chatMsg.getStatus() == 2) {
                // Status 2 shows only the fail icon and removes the spinner.
                mSendFailView.setVisibility(View.VISIBLE);
                mSendProgressBar.setVisibility(View.GONE);
            } else if (chatMsg.getStatus() == 1) {
                mSendFailView.setVisibility(View.GONE);
                // A resend starts the spinner only when it is neither shown nor already started,
                // so binding the row again does not restart it. A plain sending state stops and
                // hides it. Status values other than 1 and 2 leave the icon and spinner as they
                // were.
                if (chatMsg.isReSend()) {
                    // animation
                    if (!mSendProgressBar.isShown() && !mSendProgressBar.isStart()) {
                        mSendProgressBar.start();
                        mSendProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    // no animation
                    if (mSendProgressBar.isStart()) {
                        mSendProgressBar.stop();
                    }
                    mSendProgressBar.setVisibility(View.GONE);
                }
            }
        }

    }
}
