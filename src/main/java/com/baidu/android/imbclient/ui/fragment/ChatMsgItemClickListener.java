package com.baidu.android.imbclient.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.android.imbclient.adapters.ChatDetailAdapter;
import com.baidu.android.imbclient.adapters.dailog.MarkReadAdapter;
import com.baidu.android.imbclient.ui.activities.IMImagePreviewActivity;
import com.baidu.android.imbclient.ui.widget.dialog.MaterialDialog;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatmessage.messages.ImageMsg;
import com.baidu.android.imsdk.chatmessage.messages.TextMsg;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleCustomerEntity;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;

import java.util.Arrays;

/**
 * Click handlers for chat message rows. Positions index the fragment's msgList.
 */
final class ChatMsgItemClickListener implements ChatDetailAdapter.IMsgItemClickListener {

    /**
     * Back-reference whose fields, such as msgList, dialog and audioPlaying, are read and written
     * directly.
     */
    final ChatDetailFragment fragment;

    ChatMsgItemClickListener(ChatDetailFragment chatDetailFragment) {
        this.fragment = chatDetailFragment;
    }

    /**
     * The text option array is used for type 0 messages and the file array for all others. Rows
     * fill the parent and are split by 1sp dividers.
     */
    private ListView buildMarkReadListView(ChatMsg chatMsg) {
        MarkReadAdapter markReadAdapter = new MarkReadAdapter(this.fragment.context);
        markReadAdapter.replaceDataList(Arrays.asList(chatMsg.getMsgType() == 0 ? this.fragment.context.getResources().getStringArray(R.array.bd_im_dialog_detail_list_msg_txt) : this.fragment.context.getResources().getStringArray(R.array.bd_im_dialog_detail_list_msg_file)));
        ListView listView = new ListView(this.fragment.context);
        // Each row click goes to ChatMsgCopyClickListener, which acts only on position 0.
        listView.setOnItemClickListener(new ChatMsgCopyClickListener(this, chatMsg));
        // -1 is MATCH_PARENT for both width and height.
        listView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        listView.setDivider(this.fragment.context.getResources().getDrawable(R.color.bd_im_chat_record_dialog_list_divider_color));
        // The float pixel size from spToPx is truncated to whole pixels.
        listView.setDividerHeight((int) CommonUtils.spToPx(this.fragment.context, 1.0f));
        listView.setAdapter(markReadAdapter);
        return listView;
    }

    @Override
    public final void onImageItemClick(View view) {
        // The tag carries the message. The detail page opens for the fragment's current customer,
        // not the message's contacter. Nothing happens when the message, the activity or the
        // customer is null.
        ChatMsg chatMsg = (ChatMsg) view.getTag();
        if (chatMsg != null && this.fragment.activity != null) {
            SimpleCustomerEntity simpleCustomerEntity = this.fragment.customerEntity;
            LogUtils.d1("chatContacter=" + chatMsg.getContacter() + ",entity=" + simpleCustomerEntity);
            if (simpleCustomerEntity != null) {
                Intent intent = new Intent();
                intent.putExtra("extra_data", simpleCustomerEntity);
                ActivityUtils.startSlidrActivity(this.fragment.activity, ActivityUtils.FrwBusType.raw_slidr_customer_detail, null, intent);
            }
        }
    }

    @Override
    public final void onMsgItemClick(View view, int i, boolean z) {
        ChatMsg chatMsg = null;
        // A position at or beyond the list size leaves chatMsg null, and the click does nothing.
        if (i < this.fragment.msgList.size()) {
            chatMsg = (ChatMsg) this.fragment.msgList.get(i);
        }
        Intent intent;
        ImageMsg imageMsg;
        if (chatMsg != null) {
            String str;
            // Cases follow the casts: 0 is handled as a TextMsg, 1 as an ImageMsg, and 2 goes to
            // the audio handling. Any other type is ignored.
            switch (chatMsg.getMsgType()) {
                case 0:
                    // A tap on text only logs it; copying needs a long press.
                    LogUtils.d1(":text is %s", ((TextMsg) chatMsg).getText());
                    return;
                case 1:
                    intent = new Intent(this.fragment.activity, IMImagePreviewActivity.class);
                    imageMsg = (ImageMsg) chatMsg;
                    // A local file takes precedence over the remote URL. With neither, the preview
                    // gets an empty path.
                    if (!TextUtils.isEmpty(imageMsg.getLocalUrl())) {
                        str = "file://" + imageMsg.getLocalUrl();
                    } else {
                        str = !TextUtils.isEmpty(imageMsg.getRemoteUrl()) ? imageMsg.getRemoteUrl() : "";
                    }
                    // The literal key equals IMImagePreviewActivity.EXTRA_IMG_FILE_PATH.
                    intent.putExtra("com.baidu.imsdk.img_file_path", str);
                    this.fragment.startActivity(intent);
                    return;
                case 2:
                    // Any playing clip is stopped before the tapped one is handled.
                    if (this.fragment.audioPlaying) {
                        this.fragment.audioDownloadCallback.stopAudioPlay(this.fragment.audioView);
                    }
                    this.fragment.handleAudioClick(chatMsg, view, i, z);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void onMsgItemLongClick(View view, int i, boolean z) {
        ChatMsg chatMsg = null;
        // As with a click, a position at or past the end of msgList leaves chatMsg null and
        // nothing happens.
        if (i < this.fragment.msgList.size()) {
            chatMsg = (ChatMsg) this.fragment.msgList.get(i);
        }
        Intent intent;
        if (chatMsg != null) {
            switch (chatMsg.getMsgType()) {
                case 0:
                    // Long press on text opens a copy dialog. The dialog is stored on the fragment
                    // so the item listener can dismiss it.
                    this.fragment.dialog = new MaterialDialog(this.fragment.context);
                    MarkReadAdapter markReadAdapter = new MarkReadAdapter(this.fragment.context);
                    // Inside case 0 this ternary always picks the text option array.
                    markReadAdapter.replaceDataList(Arrays.asList(chatMsg.getMsgType() == 0 ? this.fragment.context.getResources().getStringArray(R.array.bd_im_dialog_detail_list_msg_txt) : this.fragment.context.getResources().getStringArray(R.array.bd_im_dialog_detail_list_msg_file)));
                    ListView listView = new ListView(this.fragment.context);
                    // The item listener captures chatMsg, so position 0 copies this message's
                    // text.
                    listView.setOnItemClickListener(new ChatMsgCopyClickListener(this, chatMsg));
                    listView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                    listView.setDivider(this.fragment.context.getResources().getDrawable(R.color.bd_im_chat_record_dialog_list_divider_color));
                    listView.setDividerHeight((int) CommonUtils.spToPx(this.fragment.context, 1.0f));
                    listView.setAdapter(markReadAdapter);
                    // Calls are chained on the returned dialog; a tap outside closes it without
                    // copying.
                    this.fragment.dialog.setContentView(listView).setCanceledOnTouchOutside(true).show();
                    return;
                // Long press on image and audio messages behaves the same as a plain click.
                case 1:
                    intent = new Intent(this.fragment.activity, IMImagePreviewActivity.class);
                    ImageMsg imageMsg = (ImageMsg) chatMsg;
                    // Same choice as in onMsgItemClick written as one nested conditional: local
                    // file first, then remote URL, then an empty string.
                    String str = !TextUtils.isEmpty(imageMsg.getLocalUrl()) ? "file://" + imageMsg.getLocalUrl() : !TextUtils.isEmpty(imageMsg.getRemoteUrl()) ? imageMsg.getRemoteUrl() : "";
                    intent.putExtra("com.baidu.imsdk.img_file_path", str);
                    this.fragment.startActivity(intent);
                    return;
                case 2:
                    if (this.fragment.audioPlaying) {
                        this.fragment.audioDownloadCallback.stopAudioPlay(this.fragment.audioView);
                    }
                    this.fragment.handleAudioClick(chatMsg, view, i, z);
                    return;
                default:
                    return;
            }
        }
    }
}
