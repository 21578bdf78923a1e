package com.baidu.android.imbclient.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.imbclient.adapters.ChatDetailAdapter;
import com.baidu.android.imbclient.adapters.ShowMoreAdapter;
import com.baidu.android.imbclient.entity.ChatUserInstance;
import com.baidu.android.imbclient.mgr.ChatRecordHelper;
import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.android.imbclient.mgr.MsgNotifyManager;
import com.baidu.android.imbclient.task.IMAudioDownloadTask;
import com.baidu.android.imbclient.task.IMAudioUploadTask;
import com.baidu.android.imbclient.ui.activities.IMImagePreviewActivity;
import com.baidu.android.imbclient.ui.widget.AudioChatErrorDialogWidget;
import com.baidu.android.imbclient.ui.widget.ImageButtonText;
import com.baidu.android.imbclient.ui.widget.dialog.MaterialDialog;
import com.baidu.android.imbclient.ui.widget.listview.IMListView;
import com.baidu.android.imbclient.utils.Base64Util;
import com.baidu.android.imbclient.utils.ChatUtils;
import com.baidu.android.imbclient.utils.ResourceUtils;
import com.baidu.android.imbclient.utils.ShortUrlHandler;
import com.baidu.android.imsdk.account.AccountManager;
import com.baidu.android.imsdk.chatmessage.ChatMsgManager;
import com.baidu.android.imsdk.chatmessage.IMessageReceiveListener;
import com.baidu.android.imsdk.chatmessage.ISendMessageListener;
import com.baidu.android.imsdk.chatmessage.messages.AudioMsg;
import com.baidu.android.imsdk.chatmessage.messages.ChatMsg;
import com.baidu.android.imsdk.chatmessage.messages.ImageMsg;
import com.baidu.android.imsdk.chatmessage.messages.TextMsg;
import com.baidu.android.imsdk.chatuser.ChatUser;
import com.baidu.android.imsdk.internal.IMSettings;
import com.baidu.clouda.mobile.bundle.customer.CustomerHelper;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.QuickMsgEntity;
import com.baidu.clouda.mobile.entity.SimpleCustomerEntity;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaCustomerDetail;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshBase;
import com.baidu.clouda.mobile.mdui.pulltorefresh.handmark.PullToRefreshFrameLayout;
import com.baidu.clouda.mobile.mdui.widget.loading.LoadingView;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.baidu.clouda.mobile.utils.WidgetUtils;
import com.baidu.sumeru.sso.BaiduAppSSOJni;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChatDetailFragment extends FrwFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener {

    private static final String logTag = ChatDetailFragment.class.getSimpleName();

    private static final int MODE_IDLE = 0;
    private static final int MODE_INPUT = 1;

    public static final String DETAIL_TEXT_COPY_LABEL = "detail_im_text_copy_label";

    /**
     * Request id handed to DataManager.loadData for the customer-detail request; loadDataListener
     * switches on it to route the single returned item to onCustomerDetailLoaded.
     */
    private static final int LOAD_CUSTOMER_DETAIL_ID = 2305;

    MaterialDialog dialog;
    Activity activity;
    Context context;
    /**
     * Signed-in account key from AccountManager.getUK, refreshed by refreshUI. It is set as
     * fromUser on every outgoing message and compared with getFromUser in downloadAudio to tell
     * received clips from the user's own.
     */
    long userKey;
    private boolean noMoreMessages = false;
    /**
     * Chat category; set to 0 when the intent carries a user. The handler hands only category 0
     * messages to the SDK, and receiveListener only shows messages for category 0.
     */
    private int category;
    /**
     * True while the attachment grid panel is open; updateSendButton checks it before voice mode
     * and before the text, and the right button maps to mode 3 (close the panel) while it is set.
     */
    private boolean showMoreVisible = false;
    /**
     * True while the hold-to-talk button replaces the text box; text sends are refused while it is
     * set.
     */
    private boolean voiceMode = false;
    private boolean quickMsgVisible = false;
    /**
     * Set by the long press that starts recording and cleared on release; while true, onTouch
     * consumes MOVE, UP and CANCEL to run the slide-to-cancel logic.
     */
    private boolean audioRecording = false;
    /**
     * Whether the finger left the keep zone around the audio button. stopRecording reads it to
     * delete the file instead of uploading, and the countdown tick stops rewriting the hint text
     * while it is set.
     */
    private boolean audioCancelled = false;
    /**
     * True while the amplitude poller is halted because the finger is in the cancel area;
     * updateCancelState uses it so the poller is removed or restarted only once per transition.
     */
    private boolean animPaused = false;
    boolean initialLoad = true;
    /**
     * Set once the user drags the list and reset in onResume; while set, the adapter's onScrollUI
     * requests are dropped so automatic scrolling does not fight the user.
     */
    private boolean scrolling = false;
    /**
     * Guards hideLoadingView so the loading view is swapped for the list only on the first call.
     */
    private boolean loadingShown = true;

    private MediaRecorder recorder;
    private int leftBtnId = 0;
    private int audioBtnId = 0;
    private GestureDetector gestureDetector;
    /**
     * Seconds left in the final recording countdown; reset to 10 by startRecording and decremented
     * once per handler message 12.
     */
    private int countDown = 10;
    /**
     * The recording-overlay strings and resource ids are static, so every instance of this
     * fragment shares them; startRecording reloads them before each recording.
     */
    public static String mAudioRecordingStr = null;
    public static String mAudioLoosenToCancelStr = null;
    public static String mAudioSlideUpToCancelStr = null;
    public static int mAudioDelImgId = 0;
    public static int mAudioAnimId = 0;
    /**
     * Records which state updateCancelState last applied, so repeated MOVE events with the same
     * outcome change nothing.
     */
    public static boolean mAudioInCancelArea = false;
    /**
     * Becomes true 50 seconds into a recording when the countdown runnable fires; while true,
     * message 12 keeps ticking and updateCancelState leaves the countdown text in place when the
     * finger returns.
     */
    public static boolean mAudioInCountDown = false;
    /**
     * Wall-clock milliseconds taken just before recorder start and at stop; their difference,
     * truncated to whole seconds, becomes the clip duration.
     */
    public static long mAudioStartTime = 0;
    public static long mAudioEndTime = 0;
    /**
     * Output file of the current recording, taken from ChatUtils.getIMOutputMediaFileUri(2); if
     * that returns null the previous value is left as it was.
     */
    public static String mAudioPath = null;
    /**
     * Requested input-bar state read by updateInputMode: 0 text with keyboard, 1 attachment panel,
     * 2 voice, 3 text without keyboard, 5 quick-message picker. Any other value, such as 4,
     * matches no case and leaves the bar unchanged.
     */
    int inputMode = 0;
    private int mLastInputMode = -1;

    // The listener of current input text
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSendButton(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Clipboard service fetched in onCreate for copying message text.
     */
    ClipboardManager clipboardManager;
    ChatUserInstance chatUserInstance;
    /**
     * The list the adapter displays; the adapter is built on this same object, so each edit is
     * followed by notifyDataSetChanged. insertMessages keeps fetched rows ordered by msgId, then
     * rowId.
     */
    ArrayList<ChatMsg> msgList;
    /**
     * Per-message download state keyed by msgId. An entry with mState 2 marks a failed download
     * that downloadAudio may retry up to three times; onFinished removes the entry, so a later tap
     * starts a new download.
     */
    HashMap<Long, IMAudioDownloadTask.DownLoadState> downloadStates;
    /**
     * Row view last passed to downloadAudio; onPause, onHiddenChanged and a new recording use it
     * to stop playback and its row animation.
     */
    View audioView;
    /**
     * Path of the clip most recently started, or empty once it has played to its end. onFinished
     * and the audio item click compare against it to tell "same clip" from "another clip".
     */
    private String playingPath = "";
    /**
     * Player for the clip now sounding, or null; stopAudioPlay uses the null check to do nothing
     * when no player exists.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set by startAudioPlay, cleared on completion or when onFinished switches clips. onFinished
     * reads null as "nothing has been started yet" and plays the finished clip straight away.
     */
    private IMAudioDownloadTask downloadTask;
    /**
     * Links IMAudioDownloadTask to playback: progress redraws rows, a finished download opens an
     * image or plays audio, and a failure marks the row failed. Row redraws and audio animations
     * go through handler messages 7, 8 and 9.
     */
    IMAudioDownloadTask.IAudoDownloadCallback audioDownloadCallback = new IMAudioDownloadTask.IAudoDownloadCallback() {

        @Override
        public void stopAudioPlay(View view) {
            // audioPlaying is cleared even when no player exists; only an existing player is
            // stopped and released, and only then is message 9 posted with the view to stop its
            // animation.
            audioPlaying = false;
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                Message msg = handler.obtainMessage(9);
                msg.obj = view;
                msg.sendToTarget();
            }
        }

        @Override
        public void startAudioPlay(ChatMsg msg, final View view, String path, boolean autoPlay) {
            audioPlaying = true;
            playingPath = path;
            mediaPlayer = new MediaPlayer();
            ChatMsgManager.markMsgClicked(context, msg);
            handler.obtainMessage(7).sendToTarget();
            // The task is created but not executed here; being non-null is what tells onFinished
            // that a clip has been started.
            downloadTask = new IMAudioDownloadTask(msg, view, autoPlay, audioDownloadCallback);

            // MediaPlayer播放结束监听
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At natural end the player is released and both downloadTask and playingPath
                    // are cleared, so the next finished download plays directly.
                    audioDownloadCallback.stopAudioPlay(view);
                    downloadTask = null;
                    playingPath = "";
                }
            });
            try {
                mediaPlayer.setDataSource(path);
                // 设置MediaPlayer音频流的类型
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // 同步的方式装载流媒体文件
                mediaPlayer.prepare();
                // 开始播放
                mediaPlayer.start();

                // Message 8 starts the row's playing animation only after start() has returned
                // without an exception.
                Message startMsg = handler.obtainMessage(8);
                startMsg.obj = view;
                startMsg.sendToTarget();

            } catch (IOException e) {
                LogUtils.e1("startAudioPlay IOException", e);
            }
        }

        @Override
        public void onProgress(int percent) {
            // Each progress report redraws all rows through message 7 so the adapter can reflect
            // download state.
            notifyMsgsChanged();
        }

        @Override
        public void onFinished(ChatMsg msg, String path, View view, boolean autoPlay) {
            // The state entry is dropped first, so the message counts as not requested the next
            // time downloadAudio sees it. Type 1 (image) opens IMImagePreviewActivity only when
            // autoPlay; type 2 (audio) goes to playback.
            downloadStates.remove(msg.getMsgId());
            if (msg.getMsgType() == 1) {
                if (autoPlay) {
                    Intent intent = new Intent(activity, IMImagePreviewActivity.class);
                    intent.putExtra("com.baidu.imsdk.img_file_path", path);
                    startActivity(intent);
                }
            } else if (msg.getMsgType() == 2) {
                // 第一次下载直接播放
                if (downloadTask == null) {
                    audioDownloadCallback.startAudioPlay(msg, view, path, autoPlay);
                    // 第二次下载需要判断播放
                } else {
                    // Example: clip A plays (playingPath is A) and clip B finishes downloading:
                    // reStartPlay is true, A is stopped and B started. If the finished path equals
                    // playingPath the clip is only stopped. If either path is empty, reStartPlay
                    // stays false and downloadTask is kept.
                    boolean reStartPlay = false;
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(playingPath)) {
                        reStartPlay = !playingPath.equals(path);
                        downloadTask = null;
                    }
                    audioDownloadCallback.stopAudioPlay(view);
                    if (reStartPlay) {
                        startAudioPlay(msg, view, path, autoPlay);
                    }
                }
            }
        }

        @Override
        public void onFailed(ChatMsg msg, int errorCode) {
            // Marks the state entry failed (mState 2) so the next downloadAudio call for this
            // msgId retries, sets the message status to 2 and redraws the rows.
            IMAudioDownloadTask.DownLoadState state = downloadStates.get(msg.getMsgId());
            state.mState = 2;
            msg.setStatus(2);
            notifyMsgsChanged();
        }
    };

    /**
     * Audio row tap (ChatMsgItemClickListener): ignored while recording text is shown; the remote URL
     * is preferred over the local one, and a tap on the clip now playing stops it.
     */
    void handleAudioClick(ChatMsg chatMsg, View view, int position, boolean autoPlay) {
        if (TextUtils.isEmpty(audioContentText.getText().toString().trim())) {
            AudioMsg audioMsg = (AudioMsg) chatMsg;
            String path = null;
            if (audioMsg.getRemoteUrl() != null) {
                path = audioMsg.getRemoteUrl();
            } else {
                path = audioMsg.getLocalUrl();
            }
            // With neither URL set, downloadAudio is still called, and the state map decides
            // whether a task starts.
            if (TextUtils.isEmpty(path)) {
                downloadAudio(chatMsg, view, position, false);
            } else {
                // A path equal to playingPath means this clip is sounding, so the tap stops it;
                // any other path downloads the clip, and playback follows in onFinished.
                if ((audioDownloadCallback != null) && (path.equals(playingPath))) {
                    audioDownloadCallback.stopAudioPlay(view);
                } else {
                    downloadAudio(chatMsg, view, position, false);
                }
            }
        }
    }

    private SimpleCustomerEntity getCustomerEntity() {
        return mSimpleCustomerEntity;
    }

    /**
     * Stores the user and its id as contacter in ChatUserInstance; every fetch, send and read-mark
     * in this class reads the contacter back from there.
     */
    private void setChatUser(ChatUser chatUser) {
        chatUserInstance.setIMChatUser(chatUser);
        chatUserInstance.setIMContacter(chatUser.getUserId());
    }

    public void setIMCategory(int cat) {
        this.category = cat;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this.getActivity();
        context = this.getContext();
        // Created here, so the adapter built in onCreateView displays this same list.
        msgList = new ArrayList<ChatMsg>();
        downloadStates = new HashMap<Long, IMAudioDownloadTask.DownLoadState>();

        chatUserInstance = ChatUserInstance.getInstance();
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        mAppId = ContactHelper.getZhiDaAppid(activity);
        String userName = "";
        Intent intent = activity.getIntent();
        if (intent.hasExtra("user")) {
            setIMCategory(0);
            ChatUser chatuser = (ChatUser) intent.getParcelableExtra("user");
            userName = intent.getStringExtra("user_name");
            if (null != chatuser) {
                setChatUser(chatuser);
            }
        }

        if (intent != null && intent.hasExtra("extra_data")) {
            mSimpleCustomerEntity = (SimpleCustomerEntity) intent.getParcelableExtra("extra_data");
        }
        if (intent != null && intent.hasExtra("extra_actions")) {
            mHasActions = intent.getBooleanExtra("extra_actions", false);
        }
        // buildCustomerEntity reads the contacter, so it has to run after setChatUser above.
        if (mSimpleCustomerEntity == null) {
            mSimpleCustomerEntity = buildCustomerEntity();
        }
        customerEntity = mSimpleCustomerEntity;
        if (mSimpleCustomerEntity != null
                && !TextUtils.isEmpty(mSimpleCustomerEntity.getRemarkName())) {
            publishToolbarTitle(getFrwContext(), mSimpleCustomerEntity.getRemarkName());
        } else {
            publishToolbarTitle(getFrwContext(), userName);
        }
        // Global events are subscribed on the application context and toolbar events on the
        // framework context; onDestroy unsubscribes both.
        mGlobalSubscriber.subsribe(activity.getApplicationContext());
        mToolbarSubscriber.subsribe(getFrwContext());
    }

    private void initFromIntent(Intent intent) {
        String userName = "";
        if (intent.hasExtra("user")) {
            setIMCategory(0);
            ChatUser chatuser = (ChatUser) intent.getParcelableExtra("user");
            userName = intent.getStringExtra("user_name");
            if (null != chatuser) {
                setChatUser(chatuser);
            }
        }
        if (intent != null && intent.hasExtra("extra_data")) {
            mSimpleCustomerEntity = (SimpleCustomerEntity) intent.getParcelableExtra("extra_data");
        }
        if (intent != null && intent.hasExtra("extra_actions")) {
            mHasActions = intent.getBooleanExtra("extra_actions", false);
        }
        if (mSimpleCustomerEntity == null) {
            mSimpleCustomerEntity = buildCustomerEntity();
        }
        if (mSimpleCustomerEntity != null
                && !TextUtils.isEmpty(mSimpleCustomerEntity.getRemarkName())) {
            publishToolbarTitle(getFrwContext(), mSimpleCustomerEntity.getRemarkName());
        } else {
            publishToolbarTitle(getFrwContext(), userName);
        }
    }

    private void initFromIntentWithName(Intent intent, String userName) {
        if (intent != null && intent.hasExtra("extra_data")) {
            mSimpleCustomerEntity = (SimpleCustomerEntity) intent.getParcelableExtra("extra_data");
        }
        if (intent != null && intent.hasExtra("extra_actions")) {
            mHasActions = intent.getBooleanExtra("extra_actions", false);
        }
        if (mSimpleCustomerEntity == null) {
            mSimpleCustomerEntity = buildCustomerEntity();
        }
        if (mSimpleCustomerEntity != null
                && !TextUtils.isEmpty(mSimpleCustomerEntity.getRemarkName())) {
            publishToolbarTitle(getFrwContext(), mSimpleCustomerEntity.getRemarkName());
        } else {
            publishToolbarTitle(getFrwContext(), userName);
        }
    }

    private String getUserNameFromIntent(Intent intent) {
        String userName = "";
        if (intent.hasExtra("user")) {
            setIMCategory(0);
            ChatUser chatuser = (ChatUser) intent.getParcelableExtra("user");
            userName = intent.getStringExtra("user_name");
            if (null != chatuser) {
                setChatUser(chatuser);
            }
        }
        return userName;
    }

    /**
     * Publishes a notifyToolbarTitle toolbar action carrying the new title; nothing is published
     * when the framework context is null.
     */
    private static void publishToolbarTitle(FrwContext context, String title) {
        if (context != null) {
            TplEventHub.OnToolbarAction action = new TplEventHub.OnToolbarAction(context);
            action.params = new FrwProp.Builder()
                    .setTag(TplEventHub.CrmParamType.notifyToolbarTitle)
                    .setString(TplEventHub.CrmParamType.newTitle, title)
                    .build();
            action.publish();
        }
    }

    /**
     * Looks up a stored customer by app id and the contacter id as text. If none is found it
     * returns a bare entity holding only those two ids, so the star and remark-name code always
     * has an entity. Example: contacter 12345 gives imId "12345".
     */
    public SimpleCustomerEntity buildCustomerEntity() {
        String mImId = String.valueOf(chatUserInstance.getIMContacter());
        LogUtils.d1("mAppID=" + mAppId + ",imId=" + mImId);
        SimpleCustomerEntity entity = CustomerHelper.getCustomerEntityById(activity, mAppId, mImId, null);
        if (entity == null) {
            entity = new SimpleCustomerEntity();
            entity.appId = mAppId;
            entity.imId = mImId;
        }
        return entity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.bd_im_chat_fragment_layout, null);
        gestureDetector = new GestureDetector(activity, gestureListener);
        ViewUtils.inject(this, mFragmentView);
        setRefreshListener();
        initAdapter();
        initLeftButton();
        bindRightButton();
        initInputText();
        initShowMoreGrid();
        bindQuickMsgButton();
        loadQuickMsgAsync();
        initAudioButton();
        refreshToolbar();
        // Starts the asynchronous customer-detail request; the result arrives in loadDataListener
        // and may replace the portrait and remark name.
        loadCustomerDetail();
        showChatView();
        ChatMsgManager.setAllMsgRead(activity, category, chatUserInstance.getIMContacter(), false);
        return mFragmentView;
    }

    /**
     * Hides the loaded layout and shows the input bar.
     */
    private void showChatView() {
        loadedLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
    }

    void showChatViewAgain() {
        loadedLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
    }

    private void setRefreshListener() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(refreshListener);
        }
    }

    /**
     * Completes the pull-to-refresh only when one is running; loadAll is passed through to
     * onRefreshComplete.
     */
    protected void stopLoadingAnimation(boolean loadAll) {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.onRefreshComplete(loadAll);
        }
    }

    private void bindQuickMsgButton() {
        quickMsgButton.setOnClickListener(this);
    }

    /**
     * Runs createQuickMsgDB on the Rx io scheduler so the database work stays off the UI thread;
     * the emitted string is ignored.
     */
    private void loadQuickMsgAsync() {
        LogUtils.d1("");
        Observable.just("quickMsgCreate")
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String pString) {
                        createQuickMsgDB();
                    }
                });
    }

    /**
     * Seeds default quick replies for this app id only when it has no quick-message rows at all,
     * shown or hidden, so hidden defaults are not inserted again. Each default gets modifyTime now
     * + i*1000; for example, three defaults get t, t+1000 and t+2000, which keeps array order when
     * sorted by time. Any exception is printed and swallowed.
     */
    protected void createQuickMsgDB() {
        try {
            DbUtils db = InstanceUtils.getDbUtilsInstance(activity);
            if (db != null) {
                List<QuickMsgEntity> entityList =
                        db.findAll(
                                Selector.from(QuickMsgEntity.class)
                                        .where("appId", "=", mAppId)
                                        .and("isShown", "=", 1));
                // Shown rows already exist, so nothing is inserted; they are only logged.
                if (entityList != null && entityList.size() > 0) {
                    LogUtils.d1("----------Has QuickMsg,don't need to insert---------");
                    for (QuickMsgEntity entity : entityList) {
                        LogUtils.d1("QuickMsgEntity's appId is %s, content is %s",
                                entity.appId, entity.content);
                    }
                } else {
                    // No shown rows: hidden rows are checked next, and only a fully empty result
                    // triggers seeding.
                    entityList =
                            db.findAll(Selector.from(QuickMsgEntity.class)
                                    .where("appId", "=", mAppId)
                                    .and("isShown", "=", 0));
                    if (entityList == null || entityList.size() == 0) {
                        List<QuickMsgEntity> entities = new ArrayList<QuickMsgEntity>();
                        String[] quickMsgs = getResources().getStringArray(R.array.quick_msg_default);
                        for (int i = 0; i < quickMsgs.length; i++) {
                            // Null entries in the resource array are skipped, and the remaining
                            // entries keep their index i for the time offset.
                            if (quickMsgs[i] != null) {
                                QuickMsgEntity entity = new QuickMsgEntity();
                                entity.setAppId(mAppId);
                                entity.setContent(quickMsgs[i]);
                                entity.setModifyTime(System.currentTimeMillis() + i * 1000);
                                entity.setShown(1);
                                LogUtils.d1("QuickMsgEntity's appId is %s, " +
                                                "content is %s , modifyTime is %d",
                                        entity.appId, entity.content, entity.modifyTime);
                                entities.add(entity);
                            }
                        }
                        db.saveOrUpdateAll(entities);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Pushes the current notification settings through ChatRecordHelper when the screen
        // starts; onStop does the same when it stops.
        super.onStart();
        SparseBooleanArray settingMap = ZhiDaHelper.getNotifySettingMap(context);
        ChatRecordHelper.updateIMSetting(context, settingMap);
    }

    @Override
    public void onResume() {
        // Adds the text watcher, clears the scrolling flag, registers receiveListener with the SDK
        // and marks the app as foreground for MsgNotifyManager. refreshUI then loads the first
        // page if the list is empty, and publishClearMsg sends the clear-message action for this
        // contact.
        super.onResume();
        inputText.addTextChangedListener(inputWatcher);
        scrolling = false;
        ChatMsgManager.registerMessageReceiveListener(activity, receiveListener);
        MsgNotifyManager.getInstance(context).setForground(true);
        refreshUI();
        publishClearMsg();
    }

    @Override
    public void onPause() {
        // Stops any playing clip, marks the conversation read again so messages shown while it was
        // open count as read, and clears the foreground flag. receiveListener stays registered
        // until onDestroy.
        super.onPause();
        if (audioDownloadCallback != null && audioView != null) {
            audioDownloadCallback.stopAudioPlay(audioView);
        }
        ChatMsgManager.setAllMsgRead(activity, category, chatUserInstance.getIMContacter(), false);
        MsgNotifyManager.getInstance(activity).setForground(false);
    }

    @Override
    public void onStop() {
        // 上报IM的设置信息
        SparseBooleanArray settingMap = ZhiDaHelper.getNotifySettingMap(activity);
        ChatRecordHelper.updateIMSetting(activity, settingMap);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mGlobalSubscriber.unsubscribe();
        mToolbarSubscriber.unsubscribe();
        publishClearMsg();
        releaseListeners();
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed(FrwProp params) {
        if (!mHasActions) {
            ZhiDaHelper.publishSimpleGlobalAction(context, TplEventHub.CrmParamType.notifyIMShowed);
        }
        return super.onBackPressed(params);
    }

    private void notifyImShown() {
        if (!mHasActions) {
            ZhiDaHelper.publishSimpleGlobalAction(context, TplEventHub.CrmParamType.notifyIMShowed);
        }
    }

    /**
     * Unregisters the SDK listener, detaches the watcher, empties both text views and recycles
     * ChatUserInstance. The watcher is removed before setText(null), so clearing the text does not
     * restyle the button.
     */
    private void releaseListeners() {
        ChatMsgManager.unregisterMessageReceiveListener(activity, receiveListener);
        inputText.removeTextChangedListener(inputWatcher);
        inputText.setText(null);
        audioContentText.setText(null);
        ChatUserInstance.recycleObject();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initAdapter() {
        LogUtils.d1("onCreateView, mUser is " + chatUserInstance.getIMChatUser() + ", mCategory is " + category);
        adapter = new ChatDetailAdapter(activity, context, msgList, category, chatUserInstance.getIMChatUser(),
                msgItemClickListener, updateUIListener, reSendListener);
        if (mSimpleCustomerEntity != null) {
            adapter.setReceiveUserPortrait(mSimpleCustomerEntity.getPortrait(), false);
        }
        mIMListView.setPullLoadEnable(false);
        mIMListView.setPullRefreshEnable(false);
        if (mIMListView != null) {
            mIMListView.setAdapter(adapter);
            mIMListView.setOnTouchListener(this);
            mIMListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mIMListView.setOnScrollListener(scrollListener);
            // The list stacks from the bottom only when it holds more than five rows; with five or
            // fewer it starts at the top.
            boolean stackFromBottom = adapter.getCount() > 5;
            mIMListView.setStackFromBottom(stackFromBottom);
        }
    }

    private void bindRightButton() {
        rightButton.setOnClickListener(this);
    }

    /**
     * The grid's items are handled by onItemClick by position: 0 camera, 1 gallery, 2 coupon list.
     */
    private void initShowMoreGrid() {
        ShowMoreAdapter mAdapter = new ShowMoreAdapter(activity);
        showMoreGrid.setAdapter(mAdapter);
        showMoreGrid.setOnItemClickListener(this);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * A long press starts recording; the fragment's onTouch, matching audioBtnId, then follows the
     * finger until it lifts.
     */
    private void initAudioButton() {
        audioBtnId = ResourceUtils.getResId(activity, "bd_im_chat_input_audio");
        audioButton.setOnLongClickListener(audioLongClickListener);
        audioButton.setOnTouchListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initInputText() {
        mIMListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        inputText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 点击输入框时，设置输入框可编辑
                    inputText.setFocusableInTouchMode(true);
                    // 获取焦点
                    inputText.requestFocus();
                    inputMode = 0;
                    updateInputMode();
                }
                return false;
            }
        });
        inputText.setFocusableInTouchMode(false);
    }

    private void initLeftButton() {
        // The resolved id is compared in onTouch; the button's clicks are handled by onClick.
        leftBtnId = ResourceUtils.getResId(activity, "bd_im_chat_input_left_btn");
        leftButton.setOnClickListener(this);
    }

    /**
     * Without a chat user the screen backs out and shows a toast. Otherwise, once resumed, it
     * restyles the send button, fetches the latest 10 messages synchronously only when the list is
     * empty, and refreshes userKey.
     */
    public void refreshUI() {
        ChatUser user = chatUserInstance.getIMChatUser();
        if (user == null) {
            LogUtils.d1("user is null!!!");
            getActivity().onBackPressed();
            ToastUtils.showToast(getContext(), R.string.bd_im_no_chatuser_hint);
        }

        // Also returns for the null-user case above, so nothing below runs without a user.
        if (!isResumed() || user == null) {
            return;
        }

        updateSendButton(inputText.getText());

        // Fetching only into an empty list keeps a resume from adding the same page twice.
        if (msgList.size() == 0) {
            ArrayList<ChatMsg> chatList = ChatMsgManager.fetchMessageSync(
                    activity, category, chatUserInstance.getIMContacter(), 10, null);
            LogUtils.d2(logTag, "msgs is " + chatList);
            onFetchMessages(chatList);
        }
        userKey = AccountManager.getUK(activity);
    }

    void clearInputAndAudioText() {
        inputText.removeTextChangedListener(inputWatcher);
        inputText.setText(null);
        audioContentText.setText(null);
    }

    /**
     * One-shot: the first call swaps the loading view for the list, and later calls do nothing.
     */
    private void hideLoadingView() {
        if (loadingShown) {
            loadingShown = false;
            loadingView.setVisibility(View.GONE);
            mIMListView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingViewNow() {
        if (loadingShown) {
            loadingShown = false;
            loadingView.setVisibility(View.GONE);
            mIMListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d1("requestCode is %s , resultCode is %s , data is %s ", requestCode, resultCode, data);

        switch (resultCode) {
            case 3:
                sendTextMsg(data.getStringExtra("content"));

                // With quickMsgVisible false, mode 4 is chosen, which updateInputMode does not
                // handle, so the bar stays as sendTextMsg left it; when true, mode 0 reopens the
                // keyboard.
                if (!quickMsgVisible) {
                    inputMode = 4;
                } else {
                    inputMode = 0;
                }
                updateInputMode();
                break;
            default:
                switch (requestCode) {
                    // 摄像头拍照
                    case 100:
                        handleCameraResult(resultCode);
                        break;

                    // 别处选择图片
                    case 101:
                        handleImagePickResult(resultCode, data);
                        break;

                    // 选择优惠券结果
                    case 102:
                        handleCouponResult(resultCode, data);
                        break;
                }
                break;
        }
    }

    private void handleCouponResult(int resultCode, Intent data) {
        // Only result code 102 with data counts; the "extra_data" product URL is shortened first,
        // and the short-URL listener sends it.
        if (data != null && resultCode == 102) {
            String productUrl = data.getStringExtra("extra_data");
            if (!TextUtils.isEmpty(productUrl)) {
                requestShortUrl(productUrl);
            }
        }
    }

    /**
     * Turns the picked URI into a file path: content URIs through the MediaStore DATA column, file
     * URIs by decoding the path. An empty path shows a failure toast instead of uploading.
     * onClick(rightButton) follows either way; with the attachment panel open this resolves to
     * mode 3 and closes it.
     */
    private void handleImagePickResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String imagePath = null;
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                if (uri.getScheme().equals("content")) {
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor c = activity.getContentResolver().query(uri, filePathColumns, null, null, null);
                    // moveToNext on a fresh cursor moves to the first row; an empty result leaves
                    // imagePath null.
                    if (c != null && c.moveToNext()) {
                        int columnIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
                        imagePath = c.getString(columnIndex);
                    }
                    try {
                        if (c != null) {
                            c.close();
                        }
                    } catch (Exception e) {
                        LogUtils.e1("onActivityResult", e);
                    }
                } else if (uri.getScheme().equals("file")) {
                    imagePath = Uri.decode(uri.getEncodedPath());
                }
            }

            if (!TextUtils.isEmpty(imagePath)) {
                sendImageUpload(imagePath, null);
            } else {
                showToastMsg(getString(ResourceUtils.getStringId(activity, "bd_im_pick_picture_fail")));
            }

            onClick(rightButton);
        }
    }

    private void handleCameraResult(int resultCode) {
        // The photo is written to cameraUri, which openCamera set and passed as EXTRA_OUTPUT, so
        // its path is uploaded; no data intent is read.
        if (resultCode == Activity.RESULT_OK) {
            if (cameraUri != null && !TextUtils.isEmpty(cameraUri.getPath())) {
                sendImageUpload(cameraUri.getPath(), null);
            }
            onClick(rightButton);
        }
    }

    private void handleQuickMsgResult(Intent data) {
        sendTextMsg(data.getStringExtra("content"));

        if (!quickMsgVisible) {
            inputMode = 4;
        } else {
            inputMode = 0;
        }
        updateInputMode();
    }

    /**
     * Output URI chosen by openCamera and read back in handleCameraResult.
     */
    private Uri cameraUri = null;

    /**
     * Starts an IMAudioUploadTask of type 1 (image) with category, userKey and the last msgId. For
     * a resend, rows are redrawn and the existing message is attached; for a new image the task
     * reports back through audioUploadCallback.
     */
    private void sendImageUpload(String imgFilePath, ChatMsg chatMsg) {
        IMAudioUploadTask task = new IMAudioUploadTask(activity, imgFilePath,
                1, category, userKey, getLastMsgId(), audioUploadCallback);
        if (chatMsg != null) {
            audioUploadCallback.onUpdateUIMsg();
            task.setMsg(chatMsg);
        }
        task.execute();
    }

    /**
     * Packs a location as JSON with x = longitude, y = latitude, the Base64 thumbnail and the
     * title. An empty title or a JSONException yields "".
     */
    public String getLocationContent(byte[] thumbnail, double lat, double lng, String title) {
        if (!TextUtils.isEmpty(title)) {
            JSONObject json = new JSONObject();
            try {
                json.put("x", lng);
                json.put("y", lat);
                json.put("thumbnail", Base64Util.encode(thumbnail));
                json.put("title", title);
                return json.toString();
            } catch (JSONException e) {
                LogUtils.e1("getLocationContent", e);
            }
        }
        return "";
    }

    @SuppressLint("NewApi")
    private void updateSendButton(CharSequence s) {
        if (rightButton == null) {
            return;
        }
        rightButton.setBackgroundDrawable(null);
        if (showMoreVisible) {
            // set icon
            rightButton.setImageResource(ResourceUtils.getDrawableId(activity, "bd_im_show_more_press"));
            // set text
            rightButton.setText("");
        } else if (voiceMode) {
            // set icon
            rightButton.setImageResource(ResourceUtils.getDrawableId(activity, "bd_im_show_more"));
            // set text
            rightButton.setText("");
        } else if (TextUtils.isEmpty(s.toString().trim())) {
            // set icon
            rightButton.setText("");
            rightButton.setImageResource(ResourceUtils.getDrawableId(activity, "bd_im_show_more"));
        } else {// is input
            // set icon
            rightButton.setImageDrawable(null);
            // set bg
            rightButton.setBackgroundResource(R.drawable.bd_im_send_btn_bg);
            // set text color
            float textSize = getResources().getDimension(R.dimen.bd_im_right_btn_text_size);
            rightButton.setTextSize(textSize);
            rightButton.setColor(Color.parseColor("#ffffff"));
            // set text
            rightButton.setText(getString(R.string.bd_im_conversation_send));
        }
    }

    /**
     * Wraps content as {"text": content}; for example hi becomes {"text":"hi"}. Empty input or a
     * JSONException yields "".
     */
    private static String getTextContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject();
                json.put("text", content);
                return json.toString();
            } catch (JSONException e) {
                LogUtils.e1("getTextContent", e);
            }
        }
        return "";
    }

    /**
     * Routes upload-task events to the handler: onShowMsg appends the pending row (message 5),
     * onSendMsg and onReSendMsg post messages 0 and 6, which both call ChatMsgManager.sendMessage,
     * and file or decode errors become toasts.
     */
    private IMAudioUploadTask.IAudoUploadCallback audioUploadCallback = new IMAudioUploadTask.IAudoUploadCallback() {

        @Override
        public void onUpdateUIMsg() {
            notifyMsgsChanged();
        }

        @Override
        public void onShowMsg(ChatMsg chatMsg) {
            addPendingMsg(chatMsg);
        }

        @Override
        public void onReSendMsg(ChatMsg chatMsg) {
            sendMsgFromHandler(chatMsg);
        }

        @Override
        public void onSendMsg(ChatMsg chatMsg) {
            sendMsg(chatMsg);
        }

        @Override
        public void onFileNotExist() {
            String mFileNotExist = getString(ResourceUtils.getStringId(activity, "bd_im_can_not_pick_this_file"));
            showToastMsg(mFileNotExist);
        }

        @Override
        public void onPictureDecodeFail() {
            String mPictureDecodeFail = getString(ResourceUtils.getStringId(activity, "bd_im_picture_decode_fail"));
            showToastMsg(mPictureDecodeFail);
        }
    };

    /**
     * Starts an IMAudioUploadTask of type 2 (audio). A resend reuses the given message with the
     * resend tag set. A new clip gets a fresh AudioMsg whose content is, for a 7 s clip,
     * {"url":"","format":1,"duration":7}, with the recorded file as localUrl.
     */
    private void sendAudioUpload(String audioPath, int duration, ChatMsg chatMsg) {
        IMAudioUploadTask task = new IMAudioUploadTask(activity, audioPath,
                2, category, userKey, getLastMsgId(),
                audioUploadCallback, duration);
        if (chatMsg != null) {
            LogUtils.d1(":@@@IM_MSG_TYPE_AUDIO chatMsg != null");
            task.setReSendTag(true);
        } else {
            task.setReSendTag(false);
            LogUtils.d1(":@@@IM_MSG_TYPE_AUDIO chatMsg == null");
            chatMsg = new AudioMsg();
            chatMsg.setCategory(category);
            chatMsg.setMsgType(2);
            chatMsg.setContacter(chatUserInstance.getIMContacter());
            chatMsg.setFromUser(userKey);
            chatMsg.setMsgContent(getAudioContent("", duration));
            chatMsg.setLocalUrl(audioPath);
            // A new local message borrows the msgId of the last shown row, or 0 when the list is
            // empty, and its time is in seconds.
            chatMsg.setMsgId(getLastMsgId());
            chatMsg.setMsgTime(System.currentTimeMillis() / 1000);
            chatMsg.setIsClicked(true);
        }
        task.setMsg(chatMsg);
        task.execute();
    }

    private void publishClearMsg() {
        // Skipped when there is no user or the user id is 0; the id is sent as decimal text.
        if (chatUserInstance.getIMChatUser() != null && chatUserInstance.getIMChatUser().getUserId() != 0) {
            ZhiDaHelper.publishClearMsgAction(activity, String.valueOf(chatUserInstance.getIMChatUser().getUserId()));
        }
    }

    private void switchToVoiceMode() {
        if (voiceMode) {
            voiceMode = false;
            audioButton.setVisibility(View.GONE);
            inputText.setVisibility(View.VISIBLE);
            int resId = ResourceUtils.getDrawableId(activity, "bd_im_speech");
            leftButton.setImageResource(resId);
        }
        updateSendButton(inputText.getText().toString().trim());
        ActivityUtils.startThirdActivityForResult(activity,
                this, ActivityUtils.FrwBusType.raw_slidr_quick_msg_more, null, null,
                3);
    }

    private void switchToInputNoKeyboard() {
        applyInputState(false);
    }

    private void switchToInputWithKeyboard() {
        applyInputState(true);
    }

    private void applyInputState(boolean showKeyboard) {
        if (showMoreVisible) {
            showMoreVisible = false;
            showMoreLayout.setVisibility(View.GONE);
            int resId = ResourceUtils.getDrawableId(activity, "bd_im_show_more");
            rightButton.setImageResource(resId);
            rightButton.setText("");
        }
        if (voiceMode) {
            voiceMode = false;
            audioButton.setVisibility(View.GONE);
            inputText.setVisibility(View.VISIBLE);
            int resId = ResourceUtils.getDrawableId(activity, "bd_im_speech");
            leftButton.setImageResource(resId);
        }
        updateSendButton(inputText.getText().toString().trim());
        if (showKeyboard) {
            ChatUtils.showKeyboard(activity, inputText);
        } else {
            ChatUtils.hideKeyboard(activity, inputText);
        }
        mIMListView.setSelection(mIMListView.getAdapter().getCount() - 1);
    }

    private void switchToVoiceInput() {
        voiceMode = true;
        audioButton.setVisibility(View.VISIBLE);
        inputText.setVisibility(View.GONE);
        int drawableReesId = ResourceUtils.getDrawableId(activity, "bd_im_input");
        leftButton.setImageResource(drawableReesId);
        if (showMoreVisible) {
            showMoreVisible = false;
            showMoreLayout.setVisibility(View.GONE);
        } else {
            ChatUtils.hideKeyboard(activity, inputText);
        }
        updateSendButton(inputText.getText().toString().trim());
    }

    private void switchToShowMore() {
        inputText.clearFocus();

        ChatUtils.hideKeyboard(activity, inputText);
        showMoreVisible = true;
        if (voiceMode) {
            inputText.clearFocus();
            voiceMode = false;
            audioButton.setVisibility(View.GONE);
            inputText.setVisibility(View.VISIBLE);
            leftButton.setImageResource(ResourceUtils.getDrawableId(activity, "bd_im_speech"));
        }
        showMoreLayout.setVisibility(View.VISIBLE);
        updateSendButton(inputText.getText().toString().trim());
    }

    private void openCamera() {
        // 照相
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        cameraUri = ChatUtils.getIMOutputMediaFileUri(1);
        if (cameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(intent, 100);
        } else {
            ToastUtils.showToast(activity, "Sdcard not mounted,pls check!");
        }
    }

    private void pickImage() {
        // 从相册中选择图片
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        }
        startActivityForResult(intent, 101);
    }

    /**
     * Opens the coupon list for a result under request code 102, which handleCouponResult reads.
     */
    private void openCouponList() {
        ActivityUtils.startThirdActivityForResult(activity,
                this, ActivityUtils.FrwBusType.raw_slidr_im_coupon_list, null, null,
                102);
    }

    /**
     * Returns the msgId of the last row, or 0 for an empty list; new outgoing messages and upload
     * tasks use it.
     */
    private long getLastMsgId() {
        long msgId = 0;
        if (msgList.size() == 0) {
            msgId = 0;
        } else {
            msgId = msgList.get(msgList.size() - 1).getMsgId();
        }
        return msgId;
    }

    /**
     * Searches from the end and matches on rowId rather than msgId, since local messages may share
     * a borrowed msgId. Returns -1 when no row matches.
     */
    private int findMsgIndex(ChatMsg chatMsg) {
        int rowId = -1;
        for (int i = msgList.size() - 1; i >= 0; i--) {
            if (chatMsg.getRowId() == msgList.get(i).getRowId()) {
                rowId = i;
                break;
            }
        }
        return rowId;
    }

    /**
     * Only types 0 (text), 1 (image) and 2 (audio) are shown. Images and audio also need a
     * non-empty remote URL, text always qualifies, and null or any other type gives false.
     */
    private static boolean hasDisplayableContent(ChatMsg chatMsg) {
        boolean hasContent = false;
        // text, image, audio
        int msgTypes[] = {0, 1, 2};
        if (chatMsg != null) {
            for (int i = 0; i < msgTypes.length; i++) {
                if (msgTypes[i] == chatMsg.getMsgType()) {
                    if (chatMsg.getMsgType() == 1) {
                        String remoteUrl = ((ImageMsg) (chatMsg)).getRemoteUrl();
                        hasContent = !TextUtils.isEmpty(remoteUrl);
                        return hasContent;
                    }
                    if (chatMsg.getMsgType() == 2) {
                        String remoteUrl = ((AudioMsg) (chatMsg)).getRemoteUrl();
                        hasContent = !TextUtils.isEmpty(remoteUrl);
                        return hasContent;
                    }
                    hasContent = true;
                    return hasContent;
                }
            }
        }
        return hasContent;
    }

    private void downloadAudio(ChatMsg chatMsg, View view, int position,
                               boolean autoPlay) {
        audioView = view;
        boolean hasAudio = downloadStates.containsKey(chatMsg.getMsgId());
        if (hasAudio && downloadStates.get(chatMsg.getMsgId()).mState == 2) {
            IMAudioDownloadTask.DownLoadState state = downloadStates.get(chatMsg.getMsgId());
            // At most three retries: a failed entry with mRetryNum 0, 1 or 2 retries and counts
            // up, and at 3 the tap does nothing.
            if (state.mRetryNum < 3) {
                IMAudioDownloadTask task = new IMAudioDownloadTask(chatMsg, view, autoPlay, audioDownloadCallback);
                state.mRetryNum++;
                downloadStates.put(chatMsg.getMsgId(), state);
                task.execute(activity, downloadStates);
            }
        } else if (!hasAudio) {
            // The state map itself is handed to the task along with the activity.
            new IMAudioDownloadTask(chatMsg, view, autoPlay, audioDownloadCallback).execute(activity, downloadStates);

            // mark received audio as read & update
            if (chatMsg.getMsgType() == 2
                    && chatMsg.getFromUser() != userKey && position < msgList.size()) {
                msgList.get(position).setMsgReaded(1);
                adapter.notifyDataSetChanged();

                ChatMsgManager.setMsgRead(activity, 0, chatUserInstance.getIMChatUser().getUserId(),
                        chatMsg.getMsgId(), false);
            }
        }
    }

    private void scrollToPosition(final int position) {
        mIMListView.setSelection(position);
    }

    /**
     * Empty batches are dropped. pos travels as arg1 and is read by addMsgsFromMessage as its
     * refresh flag: 0 for fetched history, -1 for received messages.
     */
    private void addMessagesAndScroll(ArrayList<ChatMsg> newMsgs, int pos) {
        if (newMsgs.size() > 0) {
            Message msg = handler.obtainMessage(14);
            msg.obj = newMsgs;
            msg.arg1 = pos;
            msg.sendToTarget();
        }
    }

    @SuppressLint("HandlerLeak")
    final class MessageHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // send message
                case 0:
                // 0 and 6 both send; only category 0 messages go to the SDK, and sendListener
                // receives the result.
                case 6: {
                    if (msg.obj != null) {
                        ChatMsg chatMsg = (ChatMsg) msg.obj;
                        if (chatMsg.getCategory() == 0) {
                            ChatMsgManager.sendMessage(activity, chatMsg,
                                    sendListener);
                        }
                    }
                    break;
                }

                // update single message
                case 2:
                    // Applies a send result. The message's arrayIndex must lie within the list, or
                    // it is ignored. Status 2 (failed) replaces the row with the same rowId in
                    // place, or appends it; any other status removes the old row and appends the
                    // message, moving it to the end. ALWAYS_SCROLL makes the list follow the
                    // bottom.
                    if (msg.obj != null) {
                        mIMListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        ChatMsg chatMsg = (ChatMsg) msg.obj;
                        if (chatMsg.getArrayIndex() >= 0 && chatMsg.getArrayIndex() < msgList.size()) {
                            if (chatMsg.getStatus() == 2) {
                                int pos = findMsgIndex(chatMsg);
                                if (pos != -1) {
                                    msgList.set(pos, chatMsg);
                                } else {
                                    msgList.add(chatMsg);
                                }
                            } else {
                                int pos = findMsgIndex(chatMsg);
                                if (pos != -1) {
                                    msgList.remove(pos);
                                }
                                msgList.add(chatMsg);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // clear messages
                case 4:
                    // Empties the list; receiveListener posts this ahead of the batch that
                    // replaces the contents.
                    msgList.clear();
                    adapter.notifyDataSetChanged();
                    break;

                // insert single message and scroll
                case 5:
                    // Appends one pending message and scrolls to the end, through
                    // addMsgFromMessage.
                    if (msg.obj != null) {
                        addMsgFromMessage(msg);
                    }
                    break;

                // update messages
                case 7:
                    // Only redraws; the list itself is not changed.
                    adapter.notifyDataSetChanged();
                    break;

                case 8:
                    // 8 and 9 start and stop the playing animation of the row view carried in obj.
                    if (msg.obj != null) {
                        adapter.startAudioAnim(msg.obj);
                    }
                    break;
                case 9:
                    if (msg.obj != null) {
                        adapter.stopAudioAnim(msg.obj);
                    }
                    break;
                case 10:
                    // 10 hides the loading view; 11 shows the string in obj as a toast.
                    hideLoadingView();
                    break;
                case 11:
                    if (msg.obj != null) {
                        ToastUtils.showToast(activity, (String) msg.obj);
                    }
                    break;
                // audio count down
                case 12:
                    // Final countdown tick: shows the seconds left unless the recording is being
                    // cancelled or the fragment is detached, then reposts itself after 1 s.
                    // Timeline: the first tick at 50 s shows 10, the one at 51 s shows 9, and the
                    // tick at 60 s shows 0 and, with countDown at 0, stops and sends the
                    // recording.
                    if (mAudioInCountDown) {
                        if (!audioCancelled && isAdded()) {
                            int id = ResourceUtils.getStringId(activity, "bd_im_audio_count_down_time");
                            String string = String.format(getString(id), countDown);
                            audioContentText.setText(string);
                        }
                        if (countDown > 0) {
                            countDown--;
                            countDownRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    handler.obtainMessage(12).sendToTarget();
                                }
                            };
                            handler.postDelayed(countDownRunnable, 1000);
                        } else {
                            stopRecording();
                        }
                    }
                    break;
                // no more messages
                case 13: {
                    // Shown when a fetch returns nothing, through onFetchMessagesResult.
                    String message = activity.getResources().getString(R.string.bd_im_nomore_messgae_tips);
                    ToastUtils.showToast(activity, message);
                    break;
                }
                // show messages
                case 14:
                    // Merges a batch of fetched or received messages; arg1 is the refresh flag.
                    if (msg.obj != null) {
                        addMsgsFromMessage(msg, msg.arg1);
                    }
                    break;
                // smooth scroll to position
                case 15: {
                    // Position 0 is never scrolled to; any other index from the adapter scrolls
                    // smoothly.
                    int toPosition = msg.arg1;
                    if (msgList != null && toPosition > 0) {
                        mIMListView.smoothScrollToPosition(toPosition);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Appends a pending message and stores its list index as arrayIndex, so a later update
         * (message 2) passes the range check, then jumps to the last row.
         */
        private ChatMsg addMsgFromMessage(Message msg) {
            ChatMsg chatMsg = (ChatMsg) msg.obj;
            msgList.add(chatMsg);
            chatMsg.setArrayIndex(msgList.indexOf(chatMsg));
            adapter.notifyDataSetChanged();
            scrollToPosition(mIMListView.getAdapter().getCount() - 1);
            return chatMsg;
        }

        private void updateMsgFromMessage(Message msg) {
            ChatMsg chatMsg = (ChatMsg) msg.obj;
            if (chatMsg.getArrayIndex() >= 0 && chatMsg.getArrayIndex() < msgList.size()) {
                if (chatMsg.getStatus() == 2) {
                    int pos = findMsgIndex(chatMsg);
                    if (pos != -1) {
                        msgList.set(pos, chatMsg);
                    } else {
                        msgList.add(chatMsg);
                    }
                } else {
                    msgList.remove(findMsgIndex(chatMsg));
                    msgList.add(chatMsg);
                }
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Merges the batch in sorted order, then finds the first row carrying the batch's largest
         * msgId. For history (refresh 0), if the row after it has msgId 0, every later row with
         * msgId 0 takes maxMsgId. Example: after merging, ids [2,4,0,0] with maxMsgId 4 give
         * maxIndex 1, and both zero rows become 4. The redraw and scroll happen only when such a
         * row was found.
         */
        private void addMsgsFromMessage(Message msg, int refresh) {
            ArrayList<ChatMsg> newMsgs = (ArrayList<ChatMsg>) msg.obj;
            long maxMsgId = insertMessages(newMsgs, 0);

            // 旧消息的msgId替换
            int maxIndex = 0;
            boolean needUpdate = false;
            for (ChatMsg msgInList : msgList) {
                if (maxMsgId == msgInList.getMsgId()) {
                    needUpdate = true;
                    break;
                }
                maxIndex++;
            }

            if (refresh == 0 && msgList.size() > maxIndex + 1
                    && 0 == msgList.get(maxIndex + 1).getMsgId()) {
                for (int i = maxIndex + 1; i < msgList.size(); i++) {
                    if (0 == msgList.get(i).getMsgId()) {
                        msgList.get(i).setMsgId(maxMsgId);
                    }
                }
            }
            if (needUpdate) {
                adapter.notifyDataSetChanged();
                scrollToPosition(maxIndex);
            }
        }

        /**
         * Inserts each message before the first row with a larger msgId, or an equal msgId and
         * larger rowId. Messages with msgId 0 are skipped, and a row already matching both msgId
         * and rowId is not added again. Returns the largest msgId inserted, starting from the
         * given value. Example: ids [5,8] plus 7 gives index 1 and [5,7,8].
         */
        private long insertMessages(ArrayList<ChatMsg> newMsgs, long maxMsgId) {
            for (int i = 0; i < newMsgs.size(); i++) {
                ChatMsg chatmsg = newMsgs.get(i);
                if (0 == chatmsg.getMsgId()) {
                    continue;
                }
                int addIndex = 0;
                for (ChatMsg msgInList : msgList) {
                    if (chatmsg.getMsgId() == msgInList.getMsgId()
                            && chatmsg.getRowId() == msgInList.getRowId()) {
                        addIndex = -1;
                        break;
                    }
                    if (chatmsg.getMsgId() < msgInList.getMsgId()) {
                        break;
                    } else if (chatmsg.getMsgId() == msgInList.getMsgId()) {
                        if (chatmsg.getRowId() < msgInList.getRowId()) {
                            break;
                        }
                    }
                    addIndex++;
                }

                if (-1 != addIndex) {
                    maxMsgId = (maxMsgId < chatmsg.getMsgId()) ? chatmsg.getMsgId() : maxMsgId;
                    msgList.add(addIndex, chatmsg);
                }

            }

            return maxMsgId;
        }
    }

    MessageHandler handler = new MessageHandler();
    ChatDetailAdapter adapter;
    /**
     * App id from ContactHelper.getZhiDaAppid; it keys quick messages and customer lookups.
     */
    private String mAppId;
    /**
     * Set from the "extra_actions" extra; when false, back presses publish notifyIMShowed.
     */
    private boolean mHasActions = false;
    SimpleCustomerEntity mSimpleCustomerEntity = null;
    /** The same entity as mSimpleCustomerEntity, read by ChatMsgItemClickListener. */
    SimpleCustomerEntity customerEntity = null;
    @ViewInject(R.id.bd_im_swipeRefreshLayout)
    private PullToRefreshFrameLayout refreshLayout;
    @ViewInject(R.id.loadedLayout)
    private FrameLayout loadedLayout;
    @ViewInject(R.id.bd_im_chat_input_layout)
    private RelativeLayout inputLayout;
    @ViewInject(R.id.bd_im_chat_showmore_layout)
    private View showMoreLayout;
    @ViewInject(R.id.bd_im_chat_showmore_gridview)
    private GridView showMoreGrid;
    @ViewInject(R.id.bd_im_chat_quickmsg_right_btn)
    private ImageButton quickMsgButton;
    @ViewInject(R.id.bd_im_chat_input_txt)
    EditText inputText;
    @ViewInject(R.id.bd_im_chat_input_audio)
    private Button audioButton;
    @ViewInject(R.id.bd_im_chat_input_left_btn)
    private ImageButton leftButton;
    @ViewInject(R.id.bd_im_chat_input_right_btn)
    private ImageButtonText rightButton;
    @ViewInject(R.id.bd_im_chat_audio_layout)
    private RelativeLayout audioLayout;
    @ViewInject(R.id.bd_im_listview)
    protected IMListView mIMListView;
    @ViewInject(R.id.bd_im_chat_audio_content_img)
    private ImageView audioContentImage;
    @ViewInject(R.id.bd_im_chat_audio_content_txt)
    private TextView audioContentText;
    @ViewInject(R.id.bd_im_chat_content_layout)
    private FrameLayout contentLayout;
    @ViewInject(R.id.bd_im_loadView)
    private LoadingView loadingView;
    /**
     * 下拉刷新加载数据的listener
     */
    private PullToRefreshBase.OnRefreshListener<FrameLayout> refreshListener = new PullToRefreshBase.OnRefreshListener<FrameLayout>() {

        @Override
        public void onRefresh(final PullToRefreshBase<FrameLayout> refreshView) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (msgList.size() > 0) {
                        LogUtils.d1("mImChatMsgList is " + msgList);
                        ArrayList<ChatMsg> list =
                                ChatMsgManager.fetchMessageSync(activity, category, chatUserInstance.getIMContacter(), -20, msgList.get(0));
                        onFetchMessagesResult(list);
                    } else {
                        ArrayList<ChatMsg> list =
                                ChatMsgManager.fetchMessageSync(activity, category, chatUserInstance.getIMContacter(), 10, null);
                        onFetchMessagesResult(list);
                    }
                }
            });
        }
    };

    private IMListView.IMListViewListener imListViewListener = new IMListView.IMListViewListener() {

        @Override
        public void onRefresh() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (msgList.size() > 0) {
                        LogUtils.d1("mImChatMsgList is " + msgList);
                        ArrayList<ChatMsg> list =
                                ChatMsgManager.fetchMessageSync(activity, category, chatUserInstance.getIMContacter(), -20, msgList.get(0));
                        onFetchMessagesResult(list);
                    } else {
                        ArrayList<ChatMsg> list =
                                ChatMsgManager.fetchMessageSync(activity, category, chatUserInstance.getIMContacter(), 10, null);
                        onFetchMessagesResult(list);
                    }
                }
            });
        }

        @Override
        public void onLoadMore() {
        }
    };

    /**
     * Result of the initial load in refreshUI: non-empty results are merged, and the loading view
     * is hidden in both cases.
     */
    private void onFetchMessages(ArrayList<ChatMsg> newMsgs) {
        LogUtils.d1(" onFetchMessageResult ERROR_SUCCESS");
        if (newMsgs != null && newMsgs.size() > 0) {
            addFetchedMessages(newMsgs);
        }
        handler.obtainMessage(10).sendToTarget();
    }

    /**
     * 消息拉取完成，处理逻辑
     */
    private void onFetchMessagesResult(ArrayList<ChatMsg> newMsgs) {
        LogUtils.d1(" onFetchMessageResult ERROR_SUCCESS");
        if (newMsgs != null && newMsgs.size() > 0) {
            addFetchedMessages(newMsgs);
            stopLoadingAnimation(true);
        } else {
            stopLoadingAnimation(false);
            noMoreMessages = true;
            handler.obtainMessage(13).sendToTarget();
        }
        handler.obtainMessage(10).sendToTarget();
    }

    private void markNoMoreMessages() {
        noMoreMessages = true;
        handler.obtainMessage(13).sendToTarget();
    }

    /**
     * 历史或更多消息添加到列表中
     */
    private void addFetchedMessages(ArrayList<ChatMsg> newMsgs) {
        ArrayList<ChatMsg> newList = new ArrayList<ChatMsg>();
        for (int i = 0; i < newMsgs.size(); i++) {
            newList.add(newMsgs.get(i));
        }
        if (newList.size() > 0) {
            addMessagesAndScroll(newList, 0);
        }
    }

    /**
     * Toast显示消息发送失败提示信息
     */
    private void showSendFailToast() {
        // Shown through runOnUiThread, so the toast is created on the UI thread whichever thread
        // calls this.
        final int id = ResourceUtils.getStringId(activity, "bd_im_network_error_send_msg_fail");
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 消息发送结果异常判断
     */
    private static boolean isValidSendResult(int resultCode, ChatMsg msg) {
        // True for result code 1001 with a non-null message; sendListener then shows the
        // network-failure toast.
        return resultCode == 1001 && msg != null;
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        audioLayout.setVisibility(View.VISIBLE);

        mAudioRecordingStr = getString(ResourceUtils.getStringId(activity, "bd_im_audio_recording"));
        mAudioLoosenToCancelStr = getString(ResourceUtils.getStringId(activity, "bd_im_audio_loosen_to_cancel"));
        mAudioSlideUpToCancelStr = getString(ResourceUtils.getStringId(activity, "bd_im_audio_slide_up_to_cancel"));
        mAudioDelImgId = ResourceUtils.getDrawableId(activity, "bd_im_del");
        mAudioAnimId = ResourceUtils.getAnimId(activity, "bd_im_anim_recording");

        mAudioInCancelArea = false;
        audioContentText.setText(mAudioSlideUpToCancelStr);
        audioContentImage.setImageDrawable(null);
        audioButton.setText(mAudioRecordingStr);
        // 开启震动
        ChatUtils.startVibrator(activity);

        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        Uri audioUri = ChatUtils.getIMOutputMediaFileUri(2);
        if (audioUri != null) {
            mAudioPath = audioUri.getPath();
        }
        recorder.setOutputFile(mAudioPath);
        try {
            recorder.prepare();
            mAudioStartTime = System.currentTimeMillis();
            updateRecordingLevel();
            recorder.start();
            // 倒计时
            countDown = 10;
            mAudioInCountDown = false;
            countDownRunnable = new Runnable() {
                @Override
                public void run() {
                    mAudioInCountDown = true;
                    handler.obtainMessage(12).sendToTarget();
                }
            };
            handler.postDelayed(countDownRunnable, 50000);
        } catch (Exception e) {
            LogUtils.e1("prepare() failed");
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Pending countdown callback, kept so stopRecording can remove it from the handler.
     */
    private Runnable countDownRunnable;

    private void prepareRecordingUi() {
        audioLayout.setVisibility(View.VISIBLE);

        mAudioRecordingStr = getString(ResourceUtils.getStringId(activity, "bd_im_audio_recording"));
        mAudioLoosenToCancelStr = getString(ResourceUtils.getStringId(activity, "bd_im_audio_loosen_to_cancel"));
        mAudioSlideUpToCancelStr = getString(ResourceUtils.getStringId(activity, "bd_im_audio_slide_up_to_cancel"));
        mAudioDelImgId = ResourceUtils.getDrawableId(activity, "bd_im_del");
        mAudioAnimId = ResourceUtils.getAnimId(activity, "bd_im_anim_recording");

        mAudioInCancelArea = false;
        audioContentText.setText(mAudioSlideUpToCancelStr);
        audioContentImage.setImageDrawable(null);
        audioButton.setText(mAudioRecordingStr);
    }

    /**
     * amplitudeDivisor scales MediaRecorder.getMaxAmplitude before the log; pollIntervalMs is the
     * delay between level updates.
     */
    private int amplitudeDivisor = 600;// 声音振幅除数值
    private int pollIntervalMs = 100;// 声音频率检测频率

    // 声音频率图标变化
    private Runnable amplitudePoller = new Runnable() {
        @Override
        public void run() {
            updateRecordingLevel();
        }
    };

    /**
     * Converts the peak amplitude since the last call into a rough decibel level and picks an icon
     * by level / 4. Examples: amplitude 1800 gives v 3, level 9, bucket 2 (sound1); 3000 gives v
     * 5, level 13, bucket 3 (sound2); 6000 gives v 10, level 20, bucket 5 (the default icon). It
     * reposts itself every 100 ms while a recorder exists.
     */
    private void updateRecordingLevel() {
        if (recorder != null) {
            int v = recorder.getMaxAmplitude() / amplitudeDivisor;
            // v of 1 or less would give log10 of 0 or below, so level is fixed at 0.
            int level = v > 1 ? (int) (20 * Math.log10(v)) : 0;
            switch (level / 4) {
                case 0:
                case 1:
                    audioContentImage.setBackgroundResource(ResourceUtils.getDrawableId(activity, "bd_im_sound"));
                    break;
                case 2:
                    audioContentImage.setBackgroundResource(ResourceUtils.getDrawableId(activity, "bd_im_sound1"));
                    break;
                case 3:
                    audioContentImage.setBackgroundResource(ResourceUtils.getDrawableId(activity, "bd_im_sound2"));
                    break;
                default:
                    audioContentImage.setBackgroundResource(ResourceUtils.getDrawableId(activity, "bd_im_sound"));
                    break;
            }
            handler.postDelayed(amplitudePoller, pollIntervalMs);
        }
    }

    /**
     * 录音消息json封装
     */
    private static String getAudioContent(String url, int duration) {
        String content = "";
        try {
            JSONObject json = new JSONObject();
            json.put("url", url);
            json.put("format", 1);
            json.put("duration", duration);
            content = json.toString();
        } catch (JSONException e) {
            LogUtils.e1("getAudioContent Json", e);
        }
        return content;
    }

    /**
     * 开始录音倒计时
     */
    private void startCountDown() {
        countDown = 10;
        mAudioInCountDown = false;
        countDownRunnable = new Runnable() {
            @Override
            public void run() {
                mAudioInCountDown = true;
                handler.obtainMessage(12).sendToTarget();
            }
        };
        handler.postDelayed(countDownRunnable, 50000);
    }

    /**
     * 停止录音倒计时
     */
    private void stopCountDown() {
        mAudioInCountDown = false;
        handler.removeMessages(12);
        if (countDownRunnable != null) {
            handler.removeCallbacks(countDownRunnable);
        }
    }

    /**
     * 停止录音，准备发送
     */
    private void stopRecording() {
        if (recorder != null) {
            mAudioEndTime = System.currentTimeMillis();
            try {
                recorder.stop();
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
            }
            mAudioInCountDown = false;
            handler.removeMessages(12);
            if (countDownRunnable != null) {
                handler.removeCallbacks(countDownRunnable);
            }

            audioLayout.setVisibility(View.GONE);
            audioContentText.setText(null);
            int id = ResourceUtils.getStringId(activity, "bd_im_audio_normal");
            audioButton.setText(getResources().getString(id));

            // 取消录音
            if (audioCancelled) {
                if (!TextUtils.isEmpty(mAudioPath)) {
                    File file = new File(mAudioPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                // 正常录音成功
            } else {
                // Example: 3.9 s truncates to 3, 75 s is capped to 60, and 0.8 s gives 0 and the
                // error dialog.
                int duration = (int) ((mAudioEndTime - mAudioStartTime) / 1000);
                if (duration > 60) {// 时长超过一分钟
                    duration = 60;
                }

                if (duration <= 0 || TextUtils.isEmpty(mAudioPath)) {
                    AudioChatErrorDialogWidget.getInstance().show(activity);
                } else {
                    sendAudioUpload(mAudioPath, duration, null);
                }
            }
        }
    }

    private void stopRecordingUi() {
        mAudioEndTime = System.currentTimeMillis();
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAudioInCountDown = false;
        handler.removeMessages(12);
        if (countDownRunnable != null) {
            handler.removeCallbacks(countDownRunnable);
        }

        audioLayout.setVisibility(View.GONE);
        int id = ResourceUtils.getStringId(activity, "bd_im_audio_normal");
        audioButton.setText(getResources().getString(id));
    }

    /**
     * 停止录音时删除录音文件
     */
    private static void deleteAudioFile() {
        if (!TextUtils.isEmpty(mAudioPath)) {
            File file = new File(mAudioPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * On the audio button, first stops any playing clip, then marks recording as active so onTouch
     * tracks the finger, and starts the recorder.
     */
    private View.OnLongClickListener audioLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (audioBtnId == v.getId()) {
                if (audioDownloadCallback != null && audioView != null) {
                    audioDownloadCallback.stopAudioPlay(audioView);
                }
                audioRecording = true;
                animPaused = false;
                startRecording();
            }
            return false;
        }
    };

    /**
     * 更新是否可取消的状态
     */
    private void updateCancelState(boolean cancelled) {
        if (cancelled && !mAudioInCancelArea) {
            if (!animPaused) {
                animPaused = true;
                handler.removeCallbacks(amplitudePoller);
            }
            mAudioInCancelArea = true;

            audioContentText.setText(mAudioLoosenToCancelStr);
            audioContentImage.setImageDrawable(null);
            audioContentImage.setBackgroundResource(mAudioDelImgId);
            audioButton.setText(mAudioLoosenToCancelStr);
        } else if (!cancelled && mAudioInCancelArea) {
            if (animPaused) {
                animPaused = false;
                updateRecordingLevel();
            }
            mAudioInCancelArea = false;
            if (!mAudioInCountDown) {
                audioContentText.setText(mAudioSlideUpToCancelStr);
            }
            audioContentImage.setImageDrawable(null);
            audioButton.setText(mAudioRecordingStr);
            audioContentImage.setBackgroundResource(mAudioAnimId);
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) audioContentImage.getBackground();
            mAnimationDrawable.setOneShot(false);
            if (!mAnimationDrawable.isRunning()) {
                mAnimationDrawable.start();
            }
        } else {
            if (IMSettings.isDebugMode()) {
                LogUtils.d1("Current mode not changed,ignore !");
            }
        }
    }

    /**
     * Pull-to-refresh is enabled only while the first row is visible at the top, so history loads
     * only from the top.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            if (firstVisibleItem == 0) {
                refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // TOUCH_SCROLL sets scrolling and falls through to the FLING handling: once the
                // user has dragged, the keyboard is hidden and an open attachment panel is closed.
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    scrolling = true;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    if (scrolling) {
                        ChatUtils.hideKeyboard(activity, inputText);
                        if (showMoreVisible) {
                            showMoreVisible = false;
                            showMoreLayout.setVisibility(View.GONE);
                            int id = ResourceUtils.getDrawableId(activity, "bd_im_show_more");
                            rightButton.setImageResource(id);
                            rightButton.setText("");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden && audioDownloadCallback != null) {
            // Pause audio when hide
            if (audioView != null) {
                audioDownloadCallback.stopAudioPlay(audioView);
            }
        } else if (hidden) {
            ChatUtils.hideKeyboard(activity, inputText);
        } else {
            inputMode = 3;
            LogUtils.d1("onHiddenChanged mMode is %s", inputMode);
            updateInputMode();
        }
    }

    /**
     * 添加发送中的消息到当前ListView
     */
    private void addPendingMsg(ChatMsg msg) {
        Message initMsg = handler.obtainMessage(5);
        initMsg.obj = msg;
        initMsg.sendToTarget();
    }

    /**
     * 通知消息发生变化
     */
    private void notifyMsgsChanged() {
        handler.obtainMessage(7).sendToTarget();
    }

    /**
     * 发送消息
     */
    private void sendMsg(ChatMsg msg) {
        Message initMsg = handler.obtainMessage(0);
        initMsg.obj = msg;
        initMsg.sendToTarget();
    }

    /**
     * Posts message 6, which the handler treats exactly like 0.
     */
    private void sendMsgFromHandler(ChatMsg msg) {
        Message initMsg = handler.obtainMessage(6);
        initMsg.obj = msg;
        initMsg.sendToTarget();
    }

    /**
     * 更新消息
     */
    private void updateMsg(ChatMsg msg) {
        Message initMsg = handler.obtainMessage(2);
        initMsg.obj = msg;
        initMsg.sendToTarget();
    }

    /**
     * 显示toast提示
     */
    void showToastMsg(String text) {
        Message toastMsg = handler.obtainMessage(11);
        toastMsg.obj = text;
        toastMsg.sendToTarget();
    }

    /**
     * Publishes the entity's star flag and remark name to the toolbar, or false and "" without an
     * entity.
     */
    private void refreshToolbar() {
        SimpleCustomerEntity entity = mSimpleCustomerEntity;
        CustomerHelper.publishToolbarStarChangedAction(getFrwContext(), entity != null ? entity.getStarFlag() : false);
        ContactHelper.publishToolbarRemarkNameChangedAction(getFrwContext(), entity != null ? entity.remarkName : "");
    }

    /**
     * Flips the star flag and saves it through CustomerHelper. Only when the save succeeds does it
     * update the entity, the toolbar and global listeners, and show a set or clear toast.
     */
    private void toggleStar() {
        SimpleCustomerEntity entity = mSimpleCustomerEntity;
        if (entity != null) {
            Context mContext = this.context;
            boolean starFlag = entity != null ? !entity.getStarFlag() : true;
            boolean saveResult = CustomerHelper.saveStarById(mContext, entity.appId, entity.imId, entity.uid, starFlag);
            LogUtils.d1("imId=" + entity.imId + ",starFlag=" + starFlag + ",saveResult=" + saveResult);
            if (saveResult) {
                entity.setStarFlag(starFlag);
                CustomerHelper.publishToolbarStarChangedAction(getFrwContext(), starFlag);
                CustomerHelper.publishStarChangedAction(mContext, entity.appId, entity.imId, entity.uid, starFlag);
                ToastUtils.showToast(mContext, starFlag ? R.string.star_flag_set_hint : R.string.star_flag_clear_hint);
            }
        }
    }

    /**
     * Only the star item is handled; other toolbar ids are ignored.
     */
    private void handleToolbarClick(int toolbarId) {
        LogUtils.d1("toolbarId=" + toolbarId);
        switch (toolbarId) {
            case R.id.itemStar:
                toggleStar();
                break;
            default:
                break;
        }
    }

    /**
     * Requests customer details only when the entity yields both an app id and a uid; the result
     * goes to loadDataListener under LOAD_CUSTOMER_DETAIL_ID.
     */
    private void loadCustomerDetail() {
        if (mSimpleCustomerEntity != null) {
            String appId = CustomerHelper.getAppId(mSimpleCustomerEntity);
            String uid = CustomerHelper.getUid(mSimpleCustomerEntity);
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(uid)) {
                DataParam dataParam = buildDataParam(activity, appId, uid);
                getFrwContext().getDataManager().loadData(LOAD_CUSTOMER_DETAIL_ID, dataParam, 2);
            }
        }
    }

    /**
     * Builds a single-object customer_detail request for the app id and uid, parsed into
     * ZhiDaCustomerDetail, and passes it through BaiduAppSSOJni.appendHashParam before returning
     * it.
     */
    private DataParam buildDataParam(Context context, String appId, String uid) {
        DataParam dataParam = new DataParam.Builder()
                .setInt(DataParam.DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.customer_detail)
                .setBoolean(DataParam.DataParamType.dpt_is_array, false)
                .setString(ZhiDaProtocol.ZhiDaParam.app_id, appId)
                .setString(ZhiDaProtocol.ZhiDaParam.uid, uid)
                .setClass(ZhiDaCustomerDetail.class)
                .setOnLoadDataListener(loadDataListener)
                .build();
        BaiduAppSSOJni.appendHashParam(context, dataParam);
        return dataParam;
    }

    /**
     * Only a non-empty short URL is sent; on error a toast is shown (ChatShortUrlListener).
     */
    private void requestShortUrl(String url) {
        ShortUrlHandler.send(context, new ShortUrlHandler.Request(url), new ChatShortUrlListener(this));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == audioBtnId) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    audioButton.setText(getResources().getString(R.string.bd_im_audio_recording));
                    audioButton.setBackgroundColor(Color.parseColor("#e2e2e2"));
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    audioButton.setText(getResources().getString(R.string.bd_im_audio_normal));
                    audioButton.setBackgroundColor(Color.parseColor("#f2f2f2"));
                    break;
                }
                default:
                    break;
            }
        }
        if (audioRecording) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        audioCancelled = true;
                    }
                    audioRecording = false;
                    stopRecording();
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    float x = event.getRawX();
                    float y = event.getRawY();
                    int[] location = new int[2];
                    audioButton.getLocationInWindow(location);
                    int width = audioButton.getWidth();
                    int height = audioButton.getHeight();
                    // The keep zone is the button's width and its height extended by 20 dp above
                    // and below. Example: top at 1000 px, height 120 px and 20 dp = 60 px, so y
                    // between 940 and 1180 keeps the recording.
                    int m = ChatUtils.dip2px(activity, 20);
                    if (x > location[0] && x < width + location[0]
                            && y > location[1] - m && y < location[1] + height + m) {
                        audioCancelled = false;
                        updateCancelState(false);
                    } else {
                        audioCancelled = true;
                        updateCancelState(true);
                    }
                    return true;
                }
                default:
                    break;
            }
        }

        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    @OnClick({R.id.bd_im_chat_input_left_btn, R.id.bd_im_chat_input_right_btn, R.id.bd_im_chat_quickmsg_right_btn})
    public void onClick(View v) {
        // isFastClick drops a second tap that comes too soon, so a double tap cannot send twice;
        // every accepted click ends in updateInputMode.
        if (WidgetUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            // 切换到语音
            case R.id.bd_im_chat_input_left_btn:
                LogUtils.d1("R.id.bd_im_chat_input_left_btn");
                // The left button toggles between voice (mode 2) and text with keyboard (mode 0).
                if (!voiceMode) {
                    inputMode = 2;
                } else {
                    inputMode = 0;
                }

                break;

            // 快捷回复
            case R.id.bd_im_chat_quickmsg_right_btn:
                LogUtils.d1("R.id.bd_im_chat_quickmsg_right_btn");
                if (!quickMsgVisible) {
                    inputMode = 5;
                } else {
                    inputMode = 0;
                }

                break;

            case R.id.bd_im_chat_input_right_btn:
                LogUtils.d1(":R.id.bd_im_chat_input_right_btn");
                final String msg = inputText.getText().toString().trim();
                // Text is sent only outside voice mode, with non-empty trimmed text and the panel
                // closed: the box is cleared, a status 1 (sending) TextMsg is appended as pending
                // and then sent. Otherwise the tap opens the panel (mode 1) or, when it is open,
                // closes it (mode 3).
                if (!voiceMode && !TextUtils.isEmpty(msg) && !showMoreVisible) {
                    inputText.setText("");
                    long msgTime = System.currentTimeMillis() / 1000;
                    TextMsg mTextMsg = new TextMsg();
                    mTextMsg.setCategory(category);
                    mTextMsg.setMsgType(0);
                    mTextMsg.setContacter(chatUserInstance.getIMContacter());
                    mTextMsg.setFromUser(userKey);
                    mTextMsg.setMsgContent(getTextContent(msg));
                    mTextMsg.setMsgTime(msgTime);
                    mTextMsg.setStatus(1);
                    mTextMsg.setMsgId(getLastMsgId());
                    addPendingMsg(mTextMsg);
                    sendMsg(mTextMsg);
                    inputMode = 0;
                } else {
                    if (!showMoreVisible) {
                        inputMode = 1;
                    } else {
                        inputMode = 3;
                    }
                }
                break;
            default:
                break;
        }
        updateInputMode();
    }

    private void sendTextFromInput(final String msg) {
        if (!voiceMode && !TextUtils.isEmpty(msg) && !showMoreVisible) {
            inputText.setText("");
            long msgTime = System.currentTimeMillis() / 1000;
            TextMsg mTextMsg = new TextMsg();
            mTextMsg.setCategory(category);
            mTextMsg.setMsgType(0);
            mTextMsg.setContacter(chatUserInstance.getIMContacter());
            mTextMsg.setFromUser(userKey);
            mTextMsg.setMsgContent(getTextContent(msg));
            mTextMsg.setMsgTime(msgTime);
            mTextMsg.setStatus(1);
            mTextMsg.setMsgId(getLastMsgId());
            addPendingMsg(mTextMsg);
            sendMsg(mTextMsg);
            inputMode = 0;
        } else {
            if (!showMoreVisible) {
                inputMode = 1;
            } else {
                inputMode = 3;
            }
        }
    }

    /**
     * Applies inputMode to the input bar. 0 and 3 both close the panel and voice mode and scroll
     * to the last row, with 0 showing the keyboard and 3 hiding it. 1 opens the panel, leaving
     * voice mode; 2 enters voice mode, closing the panel or the keyboard; 5 leaves voice mode and
     * opens the quick-message picker for request code 3.
     */
    final void updateInputMode() {
        LogUtils.d1("mMode is " + inputMode);
        switch (inputMode) {
            case 0: {
                // input with soft keyboard
                applyInputState(true);
            }
            break;
            case 1: {
                // show more
                inputText.clearFocus();
                ChatUtils.hideKeyboard(activity, inputText);
                showMoreVisible = true;
                if (voiceMode) {
                    inputText.clearFocus();
                    voiceMode = false;
                    audioButton.setVisibility(View.GONE);
                    inputText.setVisibility(View.VISIBLE);
                    leftButton.setImageResource(ResourceUtils.getDrawableId(activity, "bd_im_speech"));
                }
                showMoreLayout.setVisibility(View.VISIBLE);
                updateSendButton(inputText.getText().toString().trim());
            }
            break;
            case 2: {
                // switch_input with voice
                voiceMode = true;
                audioButton.setVisibility(View.VISIBLE);
                inputText.setVisibility(View.GONE);
                int resId = ResourceUtils.getDrawableId(activity, "bd_im_input");
                leftButton.setImageResource(resId);
                if (showMoreVisible) {
                    showMoreVisible = false;
                    showMoreLayout.setVisibility(View.GONE);
                } else {
                    ChatUtils.hideKeyboard(activity, inputText);
                }
                updateSendButton(inputText.getText().toString().trim());
            }
            break;
            case 3: {
                // switch_input input without keyboard
                applyInputState(false);
            }
            break;
            case 5: {
                // input with quickmessage
                if (voiceMode) {
                    voiceMode = false;
                    audioButton.setVisibility(View.GONE);
                    inputText.setVisibility(View.VISIBLE);
                    int resId = ResourceUtils.getDrawableId(activity, "bd_im_speech");
                    leftButton.setImageResource(resId);
                }
                updateSendButton(inputText.getText().toString().trim());
                ActivityUtils.startThirdActivityForResult(activity, this,
                        ActivityUtils.FrwBusType.raw_slidr_quick_msg_more, null, null,
                        3);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d1("parent is %s , position is %s , id is + %s", parent.toString(), position, id);
        if (R.id.bd_im_chat_showmore_gridview == parent.getId()) {
            LogUtils.d1("parent is " + parent.toString());
            if (position == 0) {
                // 拍照
                openCamera();
            } else if (position == 1) {
                // 从相册中选择图片
                pickImage();
            } else if (position == 2) {
                // 打开优惠券列表
                openCouponList();
            }
        }
    }

    /**
     * 拼接发送文本消息json字符串，发送消息
     */
    void sendTextMsg(String content) {
        if (!voiceMode && !TextUtils.isEmpty(content)) {
            inputText.setText("");
            long msgTime = System.currentTimeMillis() / 1000;
            TextMsg mTextMsg = new TextMsg();
            mTextMsg.setCategory(category);
            mTextMsg.setMsgType(0);
            mTextMsg.setContacter(chatUserInstance.getIMContacter());
            mTextMsg.setMsgContent(getTextContent(content));
            mTextMsg.setFromUser(userKey);
            mTextMsg.setMsgTime(msgTime);
            mTextMsg.setStatus(1);
            mTextMsg.setMsgId(getLastMsgId());
            addPendingMsg(mTextMsg);
            sendMsg(mTextMsg);
            inputMode = 0;
            updateInputMode();
        }
    }

    /**
     * A result code of 1001 with a message shows the network-failure toast; any non-null message
     * is then passed to message 2 to update its row.
     */
    private ISendMessageListener sendListener = new ISendMessageListener() {

        @Override
        public void onSendMessageResult(int resultCode, ChatMsg msg) {
            if (isValidSendResult(resultCode, msg)) {
                showSendFailToast();
            }

            if (msg != null) {
                updateMsg(msg);
            }
        }
    };

    /**
     * For category 0, keeps only displayable messages sent by the current chat partner. For live
     * delivery (type 0) the kept messages are merged; for type 1 with no error, a batch of 20 or
     * more first clears the list through message 4, which the handler applies before the merge.
     */
    private IMessageReceiveListener receiveListener = new IMessageReceiveListener() {

        @Override
        public void onReceiveMessage(int errorNo, int receiveType, ArrayList<ChatMsg> pMsgs) {
            ArrayList<ChatMsg> toShowMsgs = new ArrayList<ChatMsg>();
            switch (category) {
                case 0:
                    for (int i = 0; i < pMsgs.size(); i++) {
                        ChatMsg msg = pMsgs.get(i);
                        if (hasDisplayableContent(msg) && category == 0
                                && (chatUserInstance.getIMChatUser().getUserId() == msg.getFromUser())) {
                            toShowMsgs.add(msg);
                        }
                    }
                    break;
                default:
                    break;
            }
            if (receiveType == 0) {
                if (pMsgs != null && pMsgs.size() > 0) {
                    addMessagesAndScroll(toShowMsgs, -1);
                }
            } else if (receiveType == 1 && errorNo == 0) {
                if (pMsgs != null && pMsgs.size() >= 20) {
                    handler.obtainMessage(4).sendToTarget();
                }
                if (pMsgs != null && pMsgs.size() > 0) {
                    addMessagesAndScroll(toShowMsgs, -1);
                }
            }
        }
    };

    private ChatDetailAdapter.IReSendMsgListener reSendListener = new ChatDetailAdapter.IReSendMsgListener() {

        @Override
        public void onReSendMsg(ChatMsg chatMsg) {
            chatMsg.setReSend();
            chatMsg.setStatus(1);
            notifyMsgsChanged();
            if (chatMsg.getMsgType() == 1) {
                LogUtils.d1(":@@@IM_MSG_TYPE_IMG");
                ImageMsg tempMsg = (ImageMsg) chatMsg;
                String imagePath = null;
                if (tempMsg.getRemoteUrl() != null) {
                    imagePath = tempMsg.getRemoteUrl();
                } else {
                    imagePath = "file://" + tempMsg.getLocalUrl();
                }

                if (imagePath != null) {
                    if (imagePath.startsWith("file://")) {
                        sendImageUpload(imagePath.substring(7), tempMsg);
                    } else {
                        sendImageUpload(tempMsg.getLocalUrl(), tempMsg);
                    }
                }
            } else if (chatMsg.getMsgType() == 2) {
                LogUtils.d1(":@@@IM_MSG_TYPE_AUDIO");
                AudioMsg tempMsg = (AudioMsg) chatMsg;
                sendAudioUpload(tempMsg.getLocalUrl(), tempMsg.getDuration(), tempMsg);
            } else {
                LogUtils.d1(":@@@IM_MSG_TYPE_TEXT");
                sendMsgFromHandler(chatMsg);
            }
        }
    };

    /**
     * Row tap handling lives in ChatMsgItemClickListener, which gets this fragment so it can call
     * handleAudioClick and read its fields.
     */
    private ChatDetailAdapter.IMsgItemClickListener msgItemClickListener = new ChatMsgItemClickListener(this);

    /**
     * The adapter asks to scroll to a row; the request is ignored once the user has scrolled,
     * otherwise message 15 scrolls there smoothly.
     */
    private ChatDetailAdapter.IUpdateUIListener updateUIListener = new ChatDetailAdapter.IUpdateUIListener() {

        @Override
        public void onScrollUI(int index) {
            if (!scrolling) {
                Message msg = handler.obtainMessage(15);
                msg.arg1 = index;
                msg.sendToTarget();
            }
        }
    };

    /**
     * Reacts only to notifyToolbarClick, passing the clicked item id to handleToolbarClick; tags
     * that do not convert to a CrmParamType are ignored.
     */
    private final Subscribe<TplEventHub.OnToolbarAction> mToolbarSubscriber = new Subscribe<TplEventHub.OnToolbarAction>() {
        @Override
        public void onPublish(TplEventHub.OnToolbarAction msg) {
            LogUtils.d1("msg=" + msg);
            if (msg.params != null) {
                TplEventHub.CrmParamType type = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class,
                        msg.params.getTag());
                if (type != null) {
                    switch (type) {
                        case notifyToolbarClick: {
                            int toolbarId = msg.params.getInt(TplEventHub.CrmParamType.toolbarId, 0);
                            handleToolbarClick(toolbarId);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Reacts only to notifyStarChanged events published anywhere in the app.
     */
    private final Subscribe<TplEventHub.OnGlobalAction> mGlobalSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {
        @Override
        public void onPublish(TplEventHub.OnGlobalAction msg) {
            if (msg.params != null) {
                TplEventHub.CrmParamType type = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class,
                        msg.params.getTag());
                if (type != null) {
                    switch (type) {
                        case notifyStarChanged:
                            onStarChanged(msg.params);
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // Applies an outside star change when the app id matches and either the imId or the uid
        // matches, then updates the toolbar; without an entity or params nothing happens.
        private void onStarChanged(FrwProp params) {
            SimpleCustomerEntity entity = mSimpleCustomerEntity;
            if (entity != null && params != null) {
                String appId = params.getString(TplEventHub.CrmParamType.zhidaAppId);
                String imId = params.getString(TplEventHub.CrmParamType.imId);
                String uid = params.getString(TplEventHub.CrmParamType.uid);
                boolean starFlag = params.getBoolean(TplEventHub.CrmParamType.starFlag, false);
                LogUtils.d1("appId=" + appId + ",imId=" + imId + ",uid=" + uid + ",starFlag=" + starFlag);
                if (TextUtils.equals(entity.appId, appId)
                        && (TextUtils.equals(entity.imId, imId) || TextUtils.equals(entity.uid, uid))) {
                    entity.setStarFlag(starFlag);
                    CustomerHelper.publishToolbarStarChangedAction(getFrwContext(), starFlag);
                }
            }
        }
    };

    /**
     * Handles only the customer-detail id, and only a result list of exactly one item.
     */
    private DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {
        @Override
        public void onLoadDataComplete(int id, List<?> list) {
            switch (id) {
                case LOAD_CUSTOMER_DETAIL_ID:
                    if (list != null && list.size() == 1) {
                        onCustomerDetailLoaded(list);
                    }
                    break;
                default:
                    break;
            }
        }

        // An error response is passed to ZhiDaHelper.checkUserValid. A normal one saves the remark
        // name and portrait locally, broadcasts them, and gives the adapter the new portrait with
        // a true flag.
        private void onCustomerDetailLoaded(List<?> list) {
            ZhiDaCustomerDetail detail = (ZhiDaCustomerDetail) list.get(0);
            if (ZhiDaProtocol.isErrorResponse(detail)) {
                ZhiDaHelper.checkUserValid(activity, detail);
            } else if (detail != null) {
                ContactHelper.saveRemarkNameById(activity, mSimpleCustomerEntity.appId,
                        mSimpleCustomerEntity.imId, mSimpleCustomerEntity.uid, detail.remarkName,
                        detail.portrait);
                publishRemarkNameChanged(detail.remarkName, detail.portrait);
                if (adapter != null) {
                    adapter.setReceiveUserPortrait(detail.portrait, true);
                }
            }
        }

        // Publishes the new remark name twice: once with the full id set and portrait, and once as
        // a contact change keyed by uid.
        private void publishRemarkNameChanged(String remarkName, String portrait) {
            ContactHelper.publishRemarkNameChangedAction(activity, mSimpleCustomerEntity.appId,
                    mSimpleCustomerEntity.imId, mSimpleCustomerEntity.uid, remarkName, portrait);
            ContactHelper.publishContactRemarkNameChangedAction(activity,
                    mSimpleCustomerEntity.uid, remarkName);
        }

        @Override
        public void onLoadDataError(int id, DataManager.DataError error) {
            LogUtils.d1("debug_api", "dataError=" + error.toString() + ",id=" + id);
        }
    };

    /**
     * Set by startAudioPlay and cleared by stopAudioPlay.
     */
    boolean audioPlaying = false;
}
