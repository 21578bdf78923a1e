/*
 * Adapter that renders a chat history list, one row per ChatMsg, picking a send-style or
 * receive-style row by comparing each message's sender with the signed-in account id. Rows are
 * built through ChatAdapterItemFactory, which reuses the list's convertView; getView then binds
 * the time header, avatar, sender name, image loading or text long-press copy, and the resend
 * button. Every content bubble shares one GestureHelper that turns raw touches into tap,
 * double-tap and long-press callbacks on IMsgItemClickListener. Image loads report back through
 * IUpdateUIListener with the current list size so the host can scroll.
 */
package com.baidu.android.imbclient.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.imbclient.adapters.dailog.MarkReadAdapter;
import com.baidu.android.imbclient.adapters.item.ChatAdapterItemFactory;
import com.baidu.android.imbclient.adapters.item.ChatAdapterReceiveItem;
import com.baidu.android.imbclient.adapters.item.ChatAdapterSendItem;
import com.baidu.android.imbclient.adapters.item.ReceiveAudioItem;
import com.baidu.android.imbclient.adapters.item.ReceiveImgItem;
import com.baidu.android.imbclient.adapters.item.SendAudioItem;
import com.baidu.android.imbclient.adapters.item.SendImgItem;
import com.baidu.android.imbclient.ui.widget.dialog.MaterialDialog;
import com.baidu.android.imbclient.utils.ChatUtils;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatmessage.messages.ImageMsg;
import com.baidu.android.imsdk.chatmessage.messages.TextMsg;
import com.baidu.android.imsdk.chatuser.ChatUser;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 对某个联系人进行聊天界面的Adapter，负责加载所有聊天记录
 */
public class ChatDetailAdapter extends BaseAdapter {
	/**
	 * Minimum gap between two neighbouring messages' getMsgTime values that starts a new time
	 * header; 600 matches the 10-minute note when times are in seconds.
	 */
	private static final int TIME_GAP = 10 * 60;//10 分钟
	private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMAGE = 1;
    /**
     * Label passed to ClipData when message text is copied to the clipboard.
     */
    private static final String COPY_LABEL = "detail_im_text_copy_label";
    private IMsgItemClickListener msgItemClickListener;
    /**
     * Shared by every avatar view that bindMsgClick wires up; the clicked view carries its ChatMsg
     * as tag (null for the user's own avatar).
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            if (msgItemClickListener != null) {
                msgItemClickListener.onImageItemClick(v);
            }
		}
	};

	/**
	 * Attached only to text content views of messages whose type is 0, whose tag is set to the
	 * ChatMsg beforehand, so the tag here is always a text message.
	 */
	private View.OnLongClickListener msgLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(final View view) {
            LogUtils.debugNoTag("~~~~sendTxtItem long click");
            // A new dialog is stored in the shared field on each long press, so the copy handler
            // below dismisses whichever dialog was opened last.
            dialog = new MaterialDialog(context);
			final ChatMsg tag = (ChatMsg) view.getTag();
			//只有文本，复制
			MarkReadAdapter mAdapter = new MarkReadAdapter(context);
			// Type 0 messages get the text menu array and any other type gets the file menu array;
			// only menu position 0 has an action.
			mAdapter.replaceDataList(Arrays.asList(tag.getMsgType() == 0?context.getResources().getStringArray(R.array.bd_im_dialog_detail_list_msg_txt):
				context.getResources().getStringArray(R.array.bd_im_dialog_detail_list_msg_file)));
			ListView mListView = new ListView(context);
			// Position 0 copies the message text; any other position falls through the switch and
			// leaves the dialog open.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
					switch(position){
					case 0:
						// The cast to TextMsg holds because this listener is only set on type 0
						// text views.
						ClipData clip = ClipData.newPlainText(COPY_LABEL, ((TextMsg)tag).getText());
                        clipboardManager.setPrimaryClip(clip);
                        ToastUtils.showToast(context, R.string.bd_im_dialog_copy);
                        dialog.dismiss();
					}
				}
			});
			// The divider uses a colour resource as a drawable and a 1sp height converted to
			// pixels.
			mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			mListView.setDivider(context.getResources().getDrawable(R.color.bd_im_chat_record_dialog_list_divider_color));
			mListView.setDividerHeight((int)CommonUtils.spToPx(context, 1f));
			mListView.setAdapter(mAdapter);
			// Touching outside the dialog closes it without copying.
			dialog.setContentView(mListView).setCanceledOnTouchOutside(true).show();
			
			// Returning true consumes the long press, so the view's normal long-click handling
			// does not also run.
			return true;
		}

        // Builds the same menu list as onLongClick for a given message, including the
        // copy-on-position-0 handler that dismisses the shared dialog field.
        private ListView createMsgListView(final ChatMsg msg) {
            MarkReadAdapter mAdapter = new MarkReadAdapter(context);
            mAdapter.replaceDataList(Arrays.asList(msg.getMsgType() == 0?context.getResources().getStringArray(R.array.bd_im_dialog_detail_list_msg_txt):
                    context.getResources().getStringArray(R.array.bd_im_dialog_detail_list_msg_file)));
            ListView mListView = new ListView(context);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
                    switch(position){
                        case 0:
                            ClipData clip = ClipData.newPlainText(COPY_LABEL, ((TextMsg)msg).getText());
                            clipboardManager.setPrimaryClip(clip);
                            ToastUtils.showToast(context, R.string.bd_im_dialog_copy);
                            dialog.dismiss();
                    }
                }
            });
            mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mListView.setDivider(context.getResources().getDrawable(R.color.bd_im_chat_record_dialog_list_divider_color));
            mListView.setDividerHeight((int) CommonUtils.spToPx(context, 1f));
            mListView.setAdapter(mAdapter);

            return mListView;
        }
	};
	
	/**
	 * Holds the most recently opened long-press dialog; the copy handler dismisses it.
	 */
	MaterialDialog dialog;
    ClipboardManager clipboardManager;
    /**
     * Used for resources, the clipboard service and dialogs; inflation, the account id and image
     * handling use the activity instead.
     */
    Context context;
    Activity activity;
    /**
     * Backing list owned by the caller; the adapter reads it live, so positions always refer to
     * its current contents.
     */
    ArrayList<ChatMsg> msgList;
    private LayoutInflater inflater;
    /**
     * Account id of the signed-in user; a message whose getFromUser equals it is drawn as sent,
     * anything else as received.
     */
    long selfUserId;

    /**
     * Avatar URL for the other party; when non-empty it overrides chatUser.getIconUrl() for every
     * received message.
     */
    private String receiveUserPortrait;
    private int mode;

    /**
     * One helper for all rows; each touch records the touched view and position in it before the
     * gesture detector sees the event.
     */
    GestureHelper touchHelper;

    IReSendMsgListener reSendListener;

    IUpdateUIListener updateUIListener;

    private ChatUser chatUser;

    /**
     * Stores the collaborators and caches the clipboard and inflater services; chatUser must be
     * non-null, since received rows read its icon URL and name without a check.
     */
    public ChatDetailAdapter(Activity activity, Context context, ArrayList<ChatMsg> msgList, int mode,
    		ChatUser chatUser, IMsgItemClickListener msgItemClickListener, IUpdateUIListener scollUIListener, IReSendMsgListener reSendMsgListener) {
        this.activity = activity;
        this.context = context;
        this.msgList = msgList;
        this.msgItemClickListener = msgItemClickListener;
        this.clipboardManager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
    	this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Read once here, so a change of signed-in account is not seen until a new adapter is
    	// created.
    	selfUserId = AccountManager.getUK(activity);
        this.mode = mode;
        this.reSendListener = reSendMsgListener;
        this.updateUIListener = scollUIListener;
        this.chatUser = chatUser;

        // Built from the activity so the GestureDetector runs on the UI thread that delivers the
        // touch events.
        touchHelper = new GestureHelper(activity);
    }

    public int getCount() {
        // A null list counts as empty, so the ListView never calls getView or getItem for it.
        return msgList == null ? 0 : msgList.size();
    }

    /**
     * Returns null for a null list; otherwise an index outside the list throws from ArrayList.get.
     */
    public Object getItem(int position) {
        return msgList == null ? null : msgList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds one row: the factory returns a send or receive item reusing convertView, then time
     * header, avatar, content and listeners are bound onto it. The factory's convert view, not the
     * argument, is returned.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        LogUtils.debugNoTag("getView");
    	final ChatMsg msg = msgList.get(position);
    	final long fromUser = msg.getFromUser();

        final View contentView;
        ImageView sendFailView = null;
    	// Own messages use the send layout with the organisation logo as avatar; all others use
    	// the receive layout with the peer's avatar and name.
    	if(fromUser == selfUserId){
            LogUtils.debugNoTag("ChatDetailAdapter fromUser is mine");
            // The factory picks the concrete item class from the message, which is why the type 1
            // branch can cast the result to SendImgItem.
            final ChatAdapterSendItem sendItem = ChatAdapterItemFactory.getInstance(activity).getSendItem(activity, inflater, msg, convertView);

            contentView = sendItem.getContentView();
            convertView = sendItem.getConvertView();
            sendFailView = sendItem.mSendFailView;
            ImageView headView = sendItem.mHeadView;

            bindTimeText(position, sendItem.mTimeTxt);
            // A null tag marks the user's own avatar for the image click listener.
            bindMsgClick(headView, null);

            // Type 1 messages are images; the item must be a SendImgItem and the message an
            // ImageMsg or the casts throw.
            if(msg.getMsgType() == 1){
                // load image
                final SendImgItem item = (SendImgItem)sendItem;
                final Activity activity = this.activity;
                LogUtils.debugNoTag(": msg is %s", msg);
                ImageMsg imageMsg = (ImageMsg)msg;
                imageMsg.getRemoteUrl();
                // 使用图片服务，缩小图片尺寸
                String url = buildImageUrl(imageMsg);

                String localUrl = imageMsg.getLocalUrl();

                // 发送图片时使用本地
                if(localUrl != null && !localUrl.equalsIgnoreCase(""))
                    url = "file://" + localUrl;

                // Decode target of 200x200 handed to the loader; the bitmap is then placed by
                // item.setContentImage.
                final ImageSize size = new ImageSize(200, 200);

                // The callbacks run after loading finishes, possibly after this row view has been
                // recycled for another message, and they write into the captured item.
                ImageHelper.getImageLoader().loadImage(url, size, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        LogUtils.debugNoTag(":");
                        item.mContentImg.setImageResource(R.drawable.bd_im_loading_default);
                        // The host gets the list size, not this row's position; with 12 messages
                        // it receives 12 on both failure and success.
                        int position = msgList == null ? 0 : msgList.size();
                        if (updateUIListener != null) {
                            updateUIListener.onScrollUI(position);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        LogUtils.debugNoTag(":width is %s, height is %s ", loadedImage.getWidth(), loadedImage.getHeight());
                        item.setContentImage(activity, msg, loadedImage);
                        int position = msgList == null ? 0 : msgList.size();
                        if (updateUIListener != null) {
                            updateUIListener.onScrollUI(position);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        item.mContentImg.setImageResource(R.drawable.bd_im_loading_default);
                    }
                });

            } else if(msg.getMsgType() == 0){
                // Text is looked up by id on the convert view and tagged with its message so
                // msgLongClickListener can read and copy it.
                TextView contentTxt = (TextView) sendItem.getConvertView().findViewById(R.id.bd_im_chating_msg_content_txt);
                contentTxt.setTag(msg);
                contentTxt.setOnLongClickListener(msgLongClickListener);
            }

            // Own avatar shows the logo of the current ZhiDa entity, fetched again on every bind.
            if(headView != null){
                SimpleZhiDaEntity currentZhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(activity);
                ImageHelper.getImageLoader().displayImage(ZhiDaHelper.getZhiDaLogo(currentZhiDaEntity), headView, ImageHelper.getImageOptions4User());
            }
    	}
    	else{
            LogUtils.debugNoTag("ChatDetailAdapter fromUser is other");
            // Receive rows also come from the factory; type 1 rows are cast to ReceiveImgItem
            // below.
            ChatAdapterReceiveItem receiveItem = ChatAdapterItemFactory.getInstance(activity).getReceiveItem(activity, inflater, msg, convertView);
            ImageView headView = receiveItem.mHeadView;

            contentView = receiveItem.getContentView();
            TextView nameTxtView = receiveItem.mNameView;
            convertView = receiveItem.getConvertView();

            // The peer's avatar carries the message as tag, unlike the user's own avatar, so
            // onImageItemClick can tell them apart.
            bindMsgClick(headView, msg);
            bindTimeText(position, receiveItem.mTimeTxt);

            // Received images are fetched by the item itself; the listener only toggles the
            // progress bar, the placeholder and the scroll callback.
            if(msg.getMsgType() == 1){
                final ReceiveImgItem item = (ReceiveImgItem)receiveItem;
                final ImageMsg imsg2 = (ImageMsg) msg;

                // On start the progress bar shows with a placeholder; failure and cancel put the
                // placeholder back, and failure hides the bar.
                item.loadImg(activity, msg, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        LogUtils.debugNoTag(":");
                        item.showProcessBar();
                        item.mContentImg.setImageResource(R.drawable.bd_im_loading_default);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        LogUtils.debugNoTag(":");
                        item.hideProcessBar();
                        item.mContentImg.setImageResource(R.drawable.bd_im_loading_default);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        LogUtils.debugNoTag(":");
                        item.hideProcessBar();
                        // Any exception while placing the bitmap is logged and dropped, and then
                        // the scroll callback is skipped too.
                        try {
                            item.setContentImage(activity, imsg2, loadedImage);

                            int position = msgList == null ? 0 : msgList.size();
                            if (updateUIListener != null) {
                                updateUIListener.onScrollUI(position);
                            }
                        } catch (Exception e) {
                            LogUtils.errorNoTag("onLoadingComplete", e);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        LogUtils.debugNoTag(":");
                        item.mContentImg.setImageResource(R.drawable.bd_im_loading_default);
                    }
                });
            } else if(msg.getMsgType() == 0){
                TextView contentTxt = (TextView) receiveItem.getConvertView().findViewById(R.id.bd_im_chating_msg_content_txt);
                contentTxt.setTag(msg);
                contentTxt.setOnLongClickListener(msgLongClickListener);
            }

            // Name binding sits inside this check, so a layout without an avatar also shows no
            // sender name.
            if(headView != null){
                String url = chatUser.getIconUrl();
                // An empty or null override falls back to the icon URL stored on chatUser.
                if (!TextUtils.isEmpty(receiveUserPortrait)) {
                    url = receiveUserPortrait;
                }
                ImageHelper.getImageLoader().displayImage(url,headView,ImageHelper.getImageOptions4User());
                if (nameTxtView != null) {
                    String name = ChatUtils.getUserName(chatUser);
                    bindSenderName(nameTxtView, name, fromUser);
                }
            }
    	}

        // Rows without a content view get neither touch handling nor a resend button.
        if(contentView != null){
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Recorded before the event reaches the gesture detector, so its tap and
                    // long-press callbacks report this bubble and position.
                    touchHelper.touchedView = v;
                    touchHelper.touchedPosition = position;
                    // DOWN and MOVE show the pressed bubble; UP, CANCEL and every other action
                    // restore the normal one, on the side given by the sender.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE: {
                            if(fromUser == selfUserId)
                                contentView.setBackgroundResource(R.drawable.bd_im_chat_right_press);
                            else
                                contentView.setBackgroundResource(R.drawable.bd_im_chat_left_press);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        default: {
                            if(fromUser == selfUserId)
                                contentView.setBackgroundResource(R.drawable.bd_im_chat_right_normal);
                            else
                                contentView.setBackgroundResource(R.drawable.bd_im_chat_left_normal);
                            break;
                        }
                    }
                    // Every event is forwarded, so the detector sees the full gesture even though
                    // this listener consumes it.
                    touchHelper.handleTouch(event);
                    // Returning true consumes all touches on the bubble, so tap and long-press
                    // reach the host only through GestureHelper.
                    return true;
                }
            });

            // The resend button exists only on send items; its listener re-reads the list at click
            // time.
            if(sendFailView != null){
                sendFailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Bounds check because the list may have shrunk between binding and the
                        // click; then the message now at that position is resent.
                        if(msgList != null && position < msgList.size()){
                            reSendListener.onReSendMsg(msgList.get(position));
                        }
                    }
                });
            }
        }


    	return convertView;
    }

    /**
     * Implemented by the host to send a failed message again.
     */
    public interface IReSendMsgListener{
        public void onReSendMsg(ChatMsg msg);
    }

    /**
     * Called after an image loads or fails, with the list size, so the host can scroll the list.
     */
    public interface IUpdateUIListener {
        public void onScrollUI(int position);
    }

    /**
     * Updates the peer avatar override; TextUtils.equals treats two nulls as equal, so nothing
     * happens when the value is unchanged, and a redraw runs only when notifyChangeUI is true.
     */
    public void setReceiveUserPortrait(String receiveUserPortrait, boolean notifyChangeUI) {
        if (!TextUtils.equals(this.receiveUserPortrait, receiveUserPortrait)) {
            this.receiveUserPortrait = receiveUserPortrait;
            // 更新一下UI
            if (notifyChangeUI) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows the peer avatar, preferring the override URL over chatUser's icon, and the sender name
     * when the name view exists; does nothing without an avatar view.
     */
    private void bindPeerHead(long fromUser, ImageView headView, TextView nameTxtView) {
        if (headView != null) {
            String url = chatUser.getIconUrl();
            if (!TextUtils.isEmpty(receiveUserPortrait)) {
                url = receiveUserPortrait;
            }
            ImageHelper.getImageLoader().displayImage(url,headView,ImageHelper.getImageOptions4User());
            if (nameTxtView != null) {
                String name = ChatUtils.getUserName(chatUser);
                bindSenderName(nameTxtView, name, fromUser);
            }
        }
    }

    /**
     * Shows the current ZhiDa entity's logo in the given avatar view when one exists.
     */
    private void bindZhiDaLogo(ImageView headView) {
        if (headView != null) {
            SimpleZhiDaEntity currentZhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(activity);
            ImageHelper.getImageLoader().displayImage(ZhiDaHelper.getZhiDaLogo(currentZhiDaEntity), headView, ImageHelper.getImageOptions4User());
        }
    }

    /**
     * Tags the avatar with msg (null for own messages) and attaches the shared avatar click
     * listener.
     */
    private void bindMsgClick(View headView, ChatMsg msg) {
        if (headView != null) {
            headView.setTag(msg);
            headView.setOnClickListener(imageClickListener);
        }
    }

    /**
     * Same press feedback and gesture forwarding as the inline listener in getView, but attached
     * to the whole convert view instead of the bubble.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindTouchListener(View convertView, final int position, final View contentView, final long fromUser) {
        convertView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchHelper.touchedView = v;
                touchHelper.touchedPosition = position;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE: {
                        if(fromUser == selfUserId)
                            contentView.setBackgroundResource(R.drawable.bd_im_chat_right_press);
                        else
                            contentView.setBackgroundResource(R.drawable.bd_im_chat_left_press);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    default: {
                        if(fromUser == selfUserId)
                            contentView.setBackgroundResource(R.drawable.bd_im_chat_right_normal);
                        else
                            contentView.setBackgroundResource(R.drawable.bd_im_chat_left_normal);
                        break;
                    }
                }
                touchHelper.handleTouch(event);
                return true;
            }
        });
    }

    /**
     * Wires the resend button to the message at position, read from the list at click time and
     * skipped if the position is now out of range.
     */
    private void bindResendClick(final int position, ImageView sendFailView) {
        if (sendFailView != null) {

            sendFailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(msgList != null && position < msgList.size()){
                        reSendListener.onReSendMsg(msgList.get(position));
                    }
                }
            });
        }
    }

    /**
     * Loads a received image through the item, toggling its progress bar and placeholder; on
     * success it calls onScrollUI with the list size, and any exception during placement is logged
     * and skips that call.
     */
    private void loadReceiveImage(final ChatMsg msg, final ReceiveImgItem item) {
        final ImageMsg imsg2 = (ImageMsg)msg;
        item.loadImg(activity, msg, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                LogUtils.debugNoTag(":");
                item.showProcessBar();
                item.mContentImg.setImageResource(R.drawable.bd_im_loading_default);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogUtils.debugNoTag(":");
                item.hideProcessBar();
                item.mContentImg.setImageResource(R.drawable.bd_im_loading_default);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LogUtils.debugNoTag(":");
                item.hideProcessBar();
                try {
                    item.setContentImage(activity, imsg2, loadedImage);

                    int position = msgList == null ? 0 : msgList.size();
                    if (updateUIListener != null) {
                        updateUIListener.onScrollUI(position);
                    }
                } catch (Exception e) {
                    LogUtils.errorNoTag("onLoadingComplete", e);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                LogUtils.debugNoTag(":");
                item.mContentImg.setImageResource(R.drawable.bd_im_loading_default);
            }
        });
    }

    /**
     * Loads a sent image at 200x200, preferring the local file over the service URL; the given
     * context is used when placing the bitmap.
     */
    private void loadSendImage(final Context context, final ChatMsg msg, final SendImgItem item) {
        // load image
        LogUtils.debugNoTag(": msg is %s", msg);
        ImageMsg imageMsg = (ImageMsg)msg;
        imageMsg.getRemoteUrl();
        // 使用图片服务，缩小图片尺寸
        String url = buildImageUrl(imageMsg);

        String localUrl = imageMsg.getLocalUrl();

        // 发送图片时使用本地
        if(localUrl != null && !localUrl.equalsIgnoreCase(""))
            url = "file://" + localUrl;

        final ImageSize size = new ImageSize(200, 200);

        ImageHelper.getImageLoader().loadImage(url, size, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogUtils.debugNoTag(":");
                item.mContentImg.setImageResource(R.drawable.bd_im_loading_default);
                int position = msgList == null ? 0 : msgList.size();
                if (updateUIListener != null) {
                    updateUIListener.onScrollUI(position);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                LogUtils.debugNoTag(":width is %s, height is %s ", loadedImage.getWidth(), loadedImage.getHeight());
                item.setContentImage(context, msg, loadedImage);
                int position = msgList == null ? 0 : msgList.size();
                if (updateUIListener != null) {
                    updateUIListener.onScrollUI(position);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                item.mContentImg.setImageResource(R.drawable.bd_im_loading_default);
            }
        });
    }

    /**
     * Width in pixels of the current display, used to size image requests.
     */
    private int getScreenWidth() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Returns the image service URL with the encoded remote URL and a width of a third of the
     * screen, e.g. 1080 px gives w=360; on any exception while building it logs and returns null.
     */
    private String buildImageUrl(ImageMsg imageMsg) {
        String url = null;
        int screenWidth = getScreenWidth();
        StringBuilder urlBuilder = new StringBuilder();
        try {
            // The remote URL is percent-encoded in UTF-8 so it survives as a single query
            // parameter.
            urlBuilder.append("http://img.example:80/img/?url=")
                    .append(URLEncoder.encode(imageMsg.getRemoteUrl(),"UTF-8"))
                    .append("&w=")
                    .append(String.valueOf(screenWidth / 3));
            url = urlBuilder.toString();
        } catch(Exception e) {
            LogUtils.errorNoTag("getFileUiUrl", e);
        }
        return url;
    }

    /**
     * Sets and shows the name only for messages from someone else; own messages leave the view
     * untouched.
     */
    private void bindSenderName(TextView nameTxt, String showName, long fromUser) {
        // 自己发送的消息没有昵称
        if(fromUser != selfUserId && nameTxt != null){
            nameTxt.setVisibility(View.VISIBLE);
            nameTxt.setText(showName);
        }
    }

    /**
     * Shows the formatted time of the message at position when needsTimeHeader says so, otherwise
     * collapses the view with GONE so it takes no space.
     */
    private void bindTimeText(int position, TextView timeTxt) {
        if(timeTxt != null){
            boolean needTime = needsTimeHeader(position);
            if (needTime) {
                String showTime = ChatUtils.getTime(activity, msgList.get(position).getMsgTime());
                timeTxt.setVisibility(View.VISIBLE);
                timeTxt.setText(showTime);
            } else {
                timeTxt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The first row always gets a header; later rows get one when their time is at least TIME_GAP
     * after the previous message's.
     */
    private boolean needsTimeHeader(int position) {
        boolean result;
        if (position == 0) {
            result = true;
        } else {
            // Times 1000 and 1700 differ by 700, which is at least 600, so a header shows; 1000
            // and 1500 differ by 500, so it does not.
            if ( msgList.get(position).getMsgTime() - msgList.get(position -1 ).getMsgTime() >= TIME_GAP) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Host callbacks: taps and long presses on a bubble come from GestureHelper with the row
     * position, and avatar clicks come with the tapped view.
     */
    public interface IMsgItemClickListener {
        void onMsgItemClick(View attachedView, int position, boolean singleTapUp);
        void onMsgItemLongClick(View attachedView, int position, boolean singleTapUp);
        void onImageItemClick(View attachedView);
    }

    /**
     * Wraps a GestureDetector whose callbacks use the view and position recorded by the touch
     * listener just before each event is passed in.
     */
    final class GestureHelper {
        View touchedView;
        /**
         * -1 means no row has been touched yet; callbacks are skipped until a touch sets it.
         */
        int touchedPosition = -1;
        private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                LogUtils.debugNoTag(":@@@");
                if (msgItemClickListener != null && touchedView != null && touchedPosition != -1) {
                    msgItemClickListener.onMsgItemClick(touchedView, touchedPosition, true);
                }
                // onSingleTapConfirmed fires only once no second tap follows, so a double tap does
                // not also report a single tap here.
                return super.onSingleTapConfirmed(e);
            }

            // A double tap is reported as one single click, with the same arguments as
            // onSingleTapConfirmed.
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // 双击按单击处理
                if (msgItemClickListener != null && touchedView != null && touchedPosition != -1) {
                    msgItemClickListener.onMsgItemClick(touchedView, touchedPosition, true);
                }
                return super.onDoubleTap(e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (msgItemClickListener != null && touchedView != null && touchedPosition != -1) {
                    msgItemClickListener.onMsgItemLongClick(touchedView, touchedPosition, true);
                }
            }
        };

        private GestureDetector gestureDetector;

        /**
         * Built with the context from the adapter constructor.
         */
        public GestureHelper(Context context) {
            gestureDetector = new GestureDetector(context, gestureListener);
        }

        /**
         * Returns whether the detector used the event; the touch listeners ignore this and always
         * consume the event.
         */
        public final boolean handleTouch(MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Expects a View whose tag is a ReceiveAudioItem or SendAudioItem and starts that item's
     * animation; any other tag, or none, does nothing.
     */
    public void startAudioAnim(Object object) {
        View view = (View) object;
        Object tag = view.getTag();
        if (tag != null) {
            if (tag instanceof ReceiveAudioItem) {
                ReceiveAudioItem receiveAudioItem = (ReceiveAudioItem) tag;
                receiveAudioItem.startAnim();
            } else if (tag instanceof SendAudioItem) {
                SendAudioItem sendAudioItem = (SendAudioItem) tag;
                sendAudioItem.startAnim();
            }
        }
    }

    /**
     * Counterpart of startAudioAnim: stops the animation of the audio item stored as the view's
     * tag, and ignores other tags.
     */
    public void stopAudioAnim(Object object) {
        View view = (View) object;
        Object tag = view.getTag();
        if (tag != null) {
            if (tag instanceof ReceiveAudioItem) {
                ReceiveAudioItem receiveAudioItem = (ReceiveAudioItem) tag;
                receiveAudioItem.stopAnim();
            } else if (tag instanceof SendAudioItem) {
                SendAudioItem sendAudioItem = (SendAudioItem) tag;
                sendAudioItem.stopAnim();
            }
        }
    }
}
