/*
 * Item listener for the list in a text message's long-press dialog. Choosing the first row copies
 * the message text to the fragment's clipboard under a fixed label, shows a confirmation toast and
 * closes the dialog stored on the fragment.
 */
package com.baidu.android.imbclient.ui.fragment;

import android.content.ClipData;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatmessage.messages.TextMsg;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.utils.ToastUtils;

final class ChatMsgCopyClickListener implements AdapterView.OnItemClickListener {

    /**
     * The message the dialog was opened for, read only when copying.
     */
    final ChatMsg msg;

    final ChatMsgItemClickListener outer;

    ChatMsgCopyClickListener(ChatMsgItemClickListener itemClickListener, ChatMsg chatMsg) {
        this.outer = itemClickListener;
        this.msg = chatMsg;
    }

    /**
     * Position 0 is copy. The cast assumes a TextMsg, which matches the long-click path that
     * builds this list for type 0 messages. Other positions do nothing and leave the dialog open.
     */
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        switch (i) {
            case 0:
                ClipData newPlainText = ClipData.newPlainText("detail_im_text_copy_label", ((TextMsg) this.msg).getText());
                this.outer.fragment.clipboardManager.setPrimaryClip(newPlainText);
                ToastUtils.showToast(this.outer.fragment.context, R.string.bd_im_dialog_copy);
                this.outer.fragment.dialog.dismiss();
                return;
            default:
                return;
        }
    }
}
