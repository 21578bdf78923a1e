/*
 * Builds a two-page feedback screen entirely in code. One page holds a WebView for the
 * conversation, with no-network and loading overlays. The other holds a text editor, a row of
 * image thumbnails and a submit button, and a ViewPager with two tabs switches between the pages.
 * Drafts live in shared preferences, keyed by faq id or else by message id: onPause saves them and
 * onResume restores them. Sending checks length, network and client id, then a background task
 * calls postMessage, which encrypts a JSON map of device and app fields, posts it, and reports
 * back to the handler with message codes 12, 13 or 14. Picked images are held as bytes in
 * imageBytes, and renderImages redraws the thumbnail row from that list after every change.
 */
package com.baidu.ufosdk.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ufosdk.UfoConfig;
import com.baidu.ufosdk.UfoSDK;
import com.baidu.ufosdk.data.JsonMapper;
import com.baidu.ufosdk.info.AppInfo;
import com.baidu.ufosdk.info.LogcatCollector;
import com.baidu.ufosdk.info.NetworkUtil;
import com.baidu.ufosdk.info.ScreenInfo;
import com.baidu.ufosdk.info.StorageInfo;
import com.baidu.ufosdk.net.HttpClientFactory;
import com.baidu.ufosdk.util.AssetDrawables;
import com.baidu.ufosdk.util.CommonUtil;
import com.baidu.ufosdk.util.CryptoUtil;
import com.baidu.ufosdk.util.ImageCache;
import com.baidu.ufosdk.util.ImageResources;
import com.baidu.ufosdk.util.ImageUtil;
import com.baidu.ufosdk.util.LogUtil;
import com.baidu.ufosdk.util.PermissionUtil;
import com.baidu.ufosdk.util.SystemUtil;
import com.baidu.ufosdk.util.UfoStrings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns every view of the feedback screen; its package-private fields are read and
 * written by the listener, task, handler and adapter classes that receive this instance.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("SetJavaScriptEnabled")
public class FeedbackViewPagerActivity extends Activity {

	/**
	 * These values are used only as setId arguments, so that RelativeLayout rules such as BELOW
	 * and ABOVE can refer to sibling views; what matters is that views sharing a parent get
	 * distinct ids.
	 */
	private final int backIconId = android.support.v7.cardview.R.dimen.cardview_default_elevation;
	private final int titleTextId = com.baidu.clouda.mobile.crm.R.dimen.cardview_compat_inset_shadow;
	private final int feedbackButtonId = com.baidu.clouda.mobile.crm.R.dimen.disabled_alpha_material_light;
	private final int rootLayoutId = com.baidu.clouda.mobile.crm.R.dimen.disabled_alpha_material_dark;
	private final int feedbackPageId = com.baidu.clouda.mobile.crm.R.dimen.abc_config_prefDialogWidth;
	private final int contentLayoutId = com.baidu.clouda.mobile.crm.R.dimen.abc_action_bar_stacked_tab_max_width;
	private final int containerLayoutId = com.baidu.clouda.mobile.crm.R.dimen.abc_action_bar_stacked_max_height;
	private final int imageContainerId = com.baidu.clouda.mobile.crm.R.dimen.abc_action_bar_progress_bar_size;
	/**
	 * Literal ids for the editor and the two divider lines; like the fields above, they serve only
	 * as setId values.
	 */
	private final int editTextId = 133201929;
	private final int tabDividerId = 133201936;
	private final int dividerId = 133201937;
	private final int counterId = com.baidu.clouda.mobile.crm.R.dimen.abc_dropdownitem_text_padding_left;
	private final int titleBarId = com.baidu.clouda.mobile.crm.R.style.Widget_AppCompat_ActionBar;
	private final int titleButtonId = com.baidu.clouda.mobile.crm.R.style.Widget_AppCompat_Light_ActionBar_Solid;
	private final int tabsLayoutId = com.baidu.clouda.mobile.crm.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title;
	private final int indicatorId = com.baidu.clouda.mobile.crm.R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle;
	private final int tabBarId =  com.baidu.clouda.mobile.crm.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse;
	private final int titleDividerId = com.baidu.clouda.mobile.crm.R.style.Widget_AppCompat_ActionBar_TabBar;
	private final int indicatorRowId = com.baidu.clouda.mobile.crm.R.style.Widget_AppCompat_Light_ActionBar_TabBar;
	/**
	 * Appended to the files directory path with no separator, so a files dir of
	 * /data/data/pkg/files yields /data/data/pkg/filesUfoCacheFile as the WebView cache path.
	 */
	private final String cacheDirName = "UfoCacheFile";
	ViewPager viewPager;		//页卡内容
	/**
	 * Index 0 is messagePage and index 1 is feedbackPage, matching the tab indices 0 and 1 given
	 * to TabClickListener.
	 */
	private List pages;//用来存放ViewPager滑动的页面
	ImageView tabIndicator;		//选项卡图片
	TextView tabLeft, tabRight;
	/**
	 * Set in onCreate as the display width divided by 2; a 1080 px wide screen gives 540, which is
	 * also the width of the tab indicator.
	 */
	int halfScreenWidth;	//屏幕宽度的1/2

	private ImageView backIcon;
	private TextView titleText;
	private Button titleButton;
	TextView newMsgFlag;
	WebView webView;
	private RelativeLayout rootLayout;
	EditText contentEdit;
	/** 意见反馈输入长度 */
	TextView counterView;
	private RelativeLayout feedbackPage;
	private LinearLayout imageContainer;
	
    private RelativeLayout messagePage;
    private Button submitButton;
    private Button reloadButton;
    LinearLayout noNetworkView;	//无网络提示
	
	/**
	 * Forwarded as the "url" extra when openFeedbackList opens the list activity.
	 */
	private String url = "";	//进入详情页的url
	/**
	 * When non-empty, this is both the draft key and the faq_id field posted to the server;
	 * onResume reloads it from the intent, so it may be null, and TextUtils.isEmpty treats null as
	 * empty.
	 */
	String faqId = "";	//问题id
	/**
	 * onResume replaces a null or empty value with "newMessage", and postMessage checks for that
	 * text to decide between handler messages 14 and 12.
	 */
	String msgId;	//正在查看的msgId
    private String extra = "";
    /**
     * Read from the "feedback_channel" intent extra in onCreate, copied into UfoConfig, and
     * forwarded to the list activity.
     */
    private int feedbackChannel = 0;  // 意见反馈渠道值
    int retryCount = 0;
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * -1 is the starting value, meaning no image slot is selected.
     */
    int selectedImageIndex = -1;
    /**
     * One byte array per thumbnail slot; renderImages draws the final entry as the add-image
     * placeholder and every earlier entry as a deletable picture.
     */
    List imageBytes;	//图片的字节数组
    /**
     * While true, onPause writes the editor text back to preferences as a draft.
     */
    Boolean saveDraft = true;
    View loadingView;	//转圈圈
    View progressView;	//发送进度条
    Timer timer;	//定时器
    /**
     * Guards sendMessage against a second submit. It becomes true just before the send thread
     * starts and is cleared by onResume and by Back while the progress view is showing.
     */
    boolean sending = false;
    boolean backPressed = false;	//是否按了返回按钮
	boolean pickingImage = false;	//判断是否正在从图库选择图片
	/**
	 * Receives the message codes this class sends: 2 when a client id exists, 12 or 14 after a
	 * successful post, and 13 after a network I/O failure.
	 */
	Handler handler = new FeedbackHandler(this);
    
    /**
     * 校验输入和网络后发送反馈
     */
    final void sendMessage() {
        // A submit that arrives while a send is in flight is ignored without any feedback.
        if (!sending) {
            // Length is measured after trim, so "  hi  " counts as 2 and is rejected, while "ab c"
            // counts as 4 and passes.
            if (contentEdit.getText().toString().trim().length() < 4) {
                Toast.makeText(this, UfoStrings.contentTooShort, 1).show();
            } else if (contentEdit.getText().toString().trim().length() > UfoStrings.maxContentLength) {
                Toast.makeText(this, UfoStrings.contentTooLong, 1).show();
            } else if (!NetworkUtil.getNetworkState(getApplicationContext()).contains("UNKNOWN")
                    && !NetworkUtil.getNetworkState(getApplicationContext()).contains("NONE")) {
                // Without a client id nothing is sent on this tap: the user sees the network error
                // toast and SendClientIdTask runs on a worker thread.
                if (UfoSDK.clientid.length() == 0) {
                    Toast.makeText(this, UfoStrings.networkError, 1).show();
                    new Thread(new SendClientIdTask(this)).start();
                } else {
                    // The keyboard is hidden only when a focused view with a window token exists,
                    // so that getWindowToken is never called on a null focus.
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // The progress view is made visible before the thread starts because
                    // onBackAction reads its visibility to decide whether Back cancels the sending
                    // state or leaves the screen.
                    progressView.setVisibility(View.VISIBLE);
                    sending = true;
                    // The post runs on a worker thread because postMessage does blocking HTTP I/O.
                    new Thread(new SendFeedbackTask(this)).start();
                }
            } else {
                Toast.makeText(this, UfoStrings.networkError, 1).show();
            }
        }
    }
    
    /**
     * 计算图片缩略图的旋转角度
     *
     * @param uri
     * @return
     */
    private int readImageOrientation(final Uri uri) {
		// Stays 0 when the uri is null, when the query returns no cursor, or when any step throws,
		// for example a missing column or a non-numeric value.
		int digree = 0;
		if (uri != null) {
			try {
				Cursor cur = getContentResolver().query(uri, null, null, null, null);
				if(cur!=null){
					// Reads only the first row; an orientation string of "90" parses to 90, and a
					// null column value gives 0.
					cur.moveToFirst();
					String ori = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
					digree = ori == null ? 0 : Integer.parseInt(ori);
				}
			} catch (Exception e) {
			}
		}
		return digree;
	}

    /**
     * 缩略图切边
     */
    private static Bitmap cropToSquare(Bitmap src, final int size) {
		// A null bitmap or a non-positive size produces null.
		if (src == null || size <= 0)
			return null;
		int w = src.getWidth();
		int h = src.getHeight();
		// If either side is already at or below the target, the source comes back unchanged and
		// not squared; for example, 40x200 with size 45 returns the 40x200 bitmap.
		if (w <= size || h <= size)
			return src;
		int x = 0, y = 0;
		boolean failed = false;

		// 如果宽度大于高度,根据目标高度缩放,然后切出 size*size 的图片
		if (w > h) {
			// Landscape case: the height is scaled to size and the width in proportion, so 400x300
			// with size 90 gives 120x90, and the crop starts at x=15, y=0.
			int width = Math.max(w, h) * size / Math.min(w, h);
			int height = size;
			Bitmap scaled = null;
			try {
				scaled = Bitmap.createScaledBitmap(src, width, height, true);
			} catch (Exception e) {
				scaled = null;
			}

			if (scaled == null) {
				failed = true;
			} else {
				x = (width - size) / 2;
				y = (height - size) / 2;

				try {
					// The square is cut from the scaled copy, which is then recycled; src is
					// reassigned, so the caller's bitmap is not the one recycled here.
					src = Bitmap.createBitmap(scaled, x, y, size, size);
					scaled.recycle();
				} catch (Exception e) {
					src = null;
				}
			}
		} else {
			int width = size;
			// Portrait or square case: the width is scaled to size, so 300x400 with size 90 gives
			// 90x120, and the crop starts at x=0, y=15.
			int height = Math.max(w, h) * size / Math.min(w, h);
			Bitmap scaled = null;
			try {
				scaled = Bitmap.createScaledBitmap(src, width, height, true);
			} catch (Exception e) {
				scaled = null;
			}

			if (scaled == null) {
				failed = true;
			} else {
				x = (width - size) / 2;
				y = (height - size) / 2;
				try {
					src = Bitmap.createBitmap(scaled, x, y, size, size);
					scaled.recycle();
				} catch (Exception e) {
					src = null;
				}
			}
		}
		// null signals that either the scaling or the crop failed.
		if (failed || src == null)
			return null;

		return src;
	}

	/**
	 * 渲染界面上的图片
	 */
	final void renderImages() {
		// The whole row is rebuilt on every call, so indices and tags always match the current
		// imageBytes positions.
		imageContainer.removeAllViews();
		for (int i = 0; i < imageBytes.size(); i++) {
			final RelativeLayout relativeLayout = new RelativeLayout(FeedbackViewPagerActivity.this);
			// Every entry except the last becomes a thumbnail with a delete button; the last entry
			// becomes the tappable add-image view.
			if (i != imageBytes.size() - 1) {
				final ThumbnailImageView imageView = new ThumbnailImageView(FeedbackViewPagerActivity.this);
				// The tag carries the slot index so that listeners can map a tapped view back to
				// its entry in imageBytes.
				imageView.setTag(i);
				imageView.setBackgroundDrawable(null);
				imageView.setPadding(0, 0, 0, 0);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setMaxHeight(CommonUtil.dp2px(getApplicationContext(), 48));
				imageView.setMinimumHeight(CommonUtil.dp2px(getApplicationContext(), 48));
				imageView.setMaxWidth(CommonUtil.dp2px(getApplicationContext(), 48));
				imageView.setMinimumWidth(CommonUtil.dp2px(getApplicationContext(), 48));
				relativeLayout.addView(imageView, new RelativeLayout.LayoutParams(CommonUtil.dp2px(getApplicationContext(), 48), CommonUtil.dp2px(getApplicationContext(), 48)));
				Bitmap bmp;
				try {
					byte[] data = (byte[]) imageBytes.get(i);
					// A null entry or undecodable bytes returns from the whole method, so the
					// later slots, including the add slot, are not drawn.
					if (data == null) { return; }
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bmp == null) { return; }
				} catch (OutOfMemoryError e) {
					System.gc();
					return;
				}
				// The view is given bmp only when cropToSquare returns a non-null result for a 45
				// dp target; CENTER_CROP then fills the 48 dp square.
				if (FeedbackViewPagerActivity.cropToSquare(bmp, CommonUtil.dp2px(getApplicationContext(), 45)) != null) {imageView.setImageBitmap(bmp);}
				ImageButton imageButton = new ImageButton(FeedbackViewPagerActivity.this);
				imageButton.setTag(i);
				imageButton.setBackgroundDrawable(null);
				// The 9 dp left and bottom padding shrinks the delete icon inside its 24 dp box,
				// which sits at the thumbnail's top-right corner.
				imageButton.setPadding(CommonUtil.dp2px(getApplicationContext(), 9), 0, 0, CommonUtil.dp2px(getApplicationContext(), 9));
				imageButton.setScaleType(ScaleType.FIT_XY);
				imageButton.setImageBitmap(ImageResources.getBitmap(getApplicationContext(), "ufo_delete_little_icon.png"));
				RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(CommonUtil.dp2px(getApplicationContext(), 24), CommonUtil.dp2px(getApplicationContext(), 24));
				l.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				l.setMargins(0, 0, 0, 0);
				relativeLayout.addView(imageButton, l);
				// DeleteImageClickListener receives this activity; the button's tag holds the slot
				// index.
				imageButton.setOnClickListener(new DeleteImageClickListener(this));
			} else {
				final ImageView imageView = new ImageView(FeedbackViewPagerActivity.this);
				imageView.setTag(i);
				imageView.setBackgroundDrawable(null);
				imageView.setPadding(0, 0, 0, 0);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setMaxHeight(CommonUtil.dp2px(getApplicationContext(), 48));
				imageView.setMinimumHeight(CommonUtil.dp2px(getApplicationContext(), 48));
				imageView.setMaxWidth(CommonUtil.dp2px(getApplicationContext(), 48));
				imageView.setMinimumWidth(CommonUtil.dp2px(getApplicationContext(), 48));
				relativeLayout.addView(imageView, new RelativeLayout.LayoutParams(CommonUtil.dp2px(getApplicationContext(), 48), CommonUtil.dp2px(getApplicationContext(), 48)));
				Bitmap bmp;
				try {
					// The last slot's bytes come from the ImageResources placeholder added in
					// onCreate or onActivityResult.
					bmp = BitmapFactory.decodeByteArray((byte[])imageBytes.get(i), 0, ((byte[]) imageBytes.get(i)).length);
					if (bmp == null) { return; }
				} catch (OutOfMemoryError e) {
					System.gc();
					return;
				}
				if (FeedbackViewPagerActivity.cropToSquare(bmp, CommonUtil.dp2px(getApplicationContext(), 45)) != null) {imageView.setImageBitmap(bmp);}
				// Tapping the placeholder goes to AddImageClickListener; the tag i becomes the
				// index that onActivityResult later receives as requestCode.
				imageView.setOnClickListener(new AddImageClickListener(this));
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dp2px(getApplicationContext(), 48), CommonUtil.dp2px(getApplicationContext(), 48));
			// The first slot gets a 6 dp left margin and the others 10 dp; all of them sit at the
			// bottom of the 48 dp row.
			if (i == 0) {
				params.setMargins(CommonUtil.dp2px(getApplicationContext(), 6), 0, 0, 0);
			} else {
				params.setMargins(CommonUtil.dp2px(getApplicationContext(), 10), 0, 0, 0);
			}
			params.gravity = Gravity.BOTTOM;
			imageContainer.addView(relativeLayout, params);
		}
    }
    
    /**
     * 已有clientId时通知handler可以发送
     */
    final void requestClientId() {
        // Message 2 is posted only when a client id already exists; otherwise this method does
        // nothing.
        if (UfoSDK.clientid.length() != 0) {
        	handler.obtainMessage(2, null).sendToTarget();
        }
    }
	
	final void onBackAction() {
		// While a send is showing progress, Back only hides the progress view and clears sending,
		// so the user stays on the screen; the worker thread is not interrupted here.
		if (progressView.getVisibility() == View.VISIBLE) {
			progressView.setVisibility(View.GONE);
			sending = false;
			return;
		}
		getApplicationContext();
		// In every other case Back is handed to BackPressTask.
		new BackPressTask(FeedbackViewPagerActivity.this).execute();
	}
	
    /**
     * 跳转到对话列表
     */
	public final void openFeedbackList() {
		// Without a client id, the method shows a toast instead of navigating and, only when the
		// network looks usable, starts OpenListClientIdTask in the background.
		if (UfoSDK.clientid.length() == 0) {
            Toast toast = Toast.makeText(getApplicationContext(), UfoStrings.networkError, Toast.LENGTH_LONG);
            toast.show();
            if (!NetworkUtil.getNetworkState(getApplicationContext()).contains("UNKNOWN") && !NetworkUtil.getNetworkState(getApplicationContext()).contains("NONE")) {
            	new Thread(new OpenListClientIdTask(this)).start();
            }
            return;
        }
        Intent intent = new Intent();
		// NEW_TASK is added to the intent before it is launched from this activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The list activity receives the same url, channel and extra values this screen holds.
		intent.putExtra("url", url);
		intent.putExtra("feedback_channel", feedbackChannel);
		intent.putExtra("extra", extra);
		intent.setClass(FeedbackViewPagerActivity.this, FeedbackListActivity.class);
		startActivity(intent);
    }

	/**
	 * 根据 sdk_encrypt 明文 加密 并发送HTTP post请求
	 * @param context
	 * @param clientId
	 * @param id
	 * @param content
	 * @param screenshot
	 * @param handler
	 * @return
	 */
	public final boolean postMessage(Context context, String clientId, String id, String content, String screenshot, Handler handler) {
        // This method blocks on HTTP and must run off the main thread; its callers start it from
        // worker tasks, and it reports results only through the given handler.
        JSONObject json = null;
		String url = "http://ufosdk.example/?m=Index&a=postmsg";
		LogUtil.debug("url is " + url);
		// Every device, app and config field goes into one map, which is later serialized as a
		// single JSON object.
		Map contentMap = new HashMap<>();
		contentMap.put("clientid", clientId);
		contentMap.put("appid", UfoSDK.appid);
		contentMap.put("devid", UfoSDK.devid);
		contentMap.put("id", id);
		contentMap.put("content", content);
		contentMap.put("brand", Build.MANUFACTURER);
		contentMap.put("model", Build.MODEL);
		contentMap.put("sdkvn", "1.5.1");
		contentMap.put("os", "android");
		contentMap.put("appvn", AppInfo.getVersionName());
		contentMap.put("freespace", String.valueOf(StorageInfo.getFreeSpace()));
		contentMap.put("uid", UfoConfig.uid);
		contentMap.put("osvn", Build.VERSION.RELEASE);
		contentMap.put("extra", UfoConfig.extra);
        contentMap.put("extend_feedback_channel", UfoConfig.feedbackChannel);
		contentMap.put("osvc", String.valueOf(SystemUtil.getSdkVersion()));
		contentMap.put("referer", UfoConfig.referer);
		contentMap.put("baiducuid", UfoConfig.baiduCuid);
		// faq_id is included only when this screen was opened for a specific question.
		if (!TextUtils.isEmpty(faqId)) {
			contentMap.put("faq_id", faqId);
		}
		contentMap.put("phonetime", String.valueOf(System.currentTimeMillis()));
		// Without the ACCESS_NETWORK_STATE permission the type is reported as "N/A" instead of
		// being queried.
		if (PermissionUtil.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
			contentMap.put("nettype", NetworkUtil.getNetworkType(context));
		} else {
			contentMap.put("nettype", "N/A");
		}
		contentMap.put("screenSize", ScreenInfo.getScreenSize(context));
		// Logcat output is attached only when UfoConfig enables it.
		if (UfoConfig.logcatEnabled) {
			contentMap.put("logcat", LogcatCollector.collect());
		}
		if (!TextUtils.isEmpty(UfoConfig.ipLocation)) {
			contentMap.put("ip_location", UfoConfig.ipLocation);
		}
		// The JSON of the whole map is encrypted into the one sdk_encrypt form field; the
		// screenshot string goes as its own field and is not passed through CryptoUtil.
		String encryption = CryptoUtil.encrypt(JsonMapper.toJson(contentMap));
		try {
			HttpPost httpPost = new HttpPost(url);
			List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
			paramList.add(new BasicNameValuePair("sdk_encrypt", encryption));
			paramList.add(new BasicNameValuePair("screenshot", screenshot));
			// Both fields are URL-encoded as a UTF-8 form body.
			httpPost.setEntity(new UrlEncodedFormEntity(paramList, "UTF-8"));
			org.apache.http.HttpResponse httpResponse = HttpClientFactory.getClient().execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {
				InputStream inputStream = entity.getContent();
				// The response body is decrypted before JSON parsing; a body that does not parse
				// as JSON lands in the JSONException branch.
				String str = CryptoUtil.decrypt(CommonUtil.readStream(inputStream));
				inputStream.close();
				json = new JSONObject(str);
				LogUtil.debug("response is " + json.toString());
                // errno is cast to Integer, so a non-integer errno throws ClassCastException,
                // which the RuntimeException branch catches, and the method returns false.
                if (((Integer)json.get("errno")).intValue() == 0) {
                    // The success time is kept both in memory and under "Ufolastsendtime" in the
                    // shared preferences file.
                    UfoSDK.lastSendTime = System.currentTimeMillis();
                    SharedPreferences prefs = context.getSharedPreferences("UfoSharePreference", MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putLong("Ufolastsendtime", UfoSDK.lastSendTime);
                    prefsEditor.commit();
					// A post for a new conversation sends message 14 carrying the server-assigned
					// id; a reply to an existing message sends 12.
					if (id.contains("newMessage")) {
						handler.obtainMessage(14, String.valueOf(json.get("id"))).sendToTarget();
					} else {
						handler.obtainMessage(12).sendToTarget();
					}
                    return true;
                }
			}
		} catch (UnsupportedEncodingException e) {
			LogUtil.error("sendRecord fail.", e);
		} catch (ClientProtocolException e) {
			LogUtil.error("sendRecord fail.", e);
		} catch (IOException e) {
			// Only the IOException branch tells the user and the handler: it shows a network error
			// toast on the handler's looper and sends message 13.
			LogUtil.error("sendRecord fail.", e);
			// The toast is shown on the handler's (main) looper, so this thread can end.
			final Context toastContext = context;
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(toastContext, UfoStrings.networkError, Toast.LENGTH_LONG).show();
				}
			});
			handler.obtainMessage(13).sendToTarget();
		} catch (JSONException e) {
			LogUtil.error("sendRecord fail.", e);
		} catch (RuntimeException e) {
			LogUtil.error("sendRecord fail.", e);
		}
		// Reached on a non-zero errno, a null entity, or any caught failure; in these cases no
		// success message is sent.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picking flag is cleared whether the picker returned an image or was cancelled.
		pickingImage = false;
		// A cancelled pick usually arrives with null data and changes nothing.
		if (data != null) {
			final Uri uri = data.getData();
			if (uri != null) {
				byte[] img = null;
				try {
					InputStream input;
					input = getContentResolver().openInputStream(uri);
					// available() of 8 MiB (8388608 bytes) or more is rejected at once;
					// available() can under-report, so the size is checked again after rotation.
					if (input.available() >= 1024 * 1024 * 8) {
						Toast.makeText(FeedbackViewPagerActivity.this, UfoStrings.imageTooLarge, 1).show();
						return;
					}
					// The stream is copied 1 KiB at a time into memory until read returns -1.
					byte[] buff = new byte[1024];
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					int len = 0;
					while ((len = input.read(buff)) != -1) {
						output.write(buff, 0, len);
					}
					byte[] readBytes = output.toByteArray();
					output.close();
					input.close();
					img = readBytes;
					if (img == null) {
						Toast.makeText(FeedbackViewPagerActivity.this, UfoStrings.imageReadFailed, 1).show();
						return;
					}
					// ImageUtil.rotate receives the degrees reported by the media store, for
					// example 90 for a portrait photo stored sideways.
					img = ImageUtil.rotate(img, readImageOrientation(uri));	//根据实际方向旋转图片
					if (img == null) {
						Toast.makeText(FeedbackViewPagerActivity.this, UfoStrings.imageReadFailed, 1).show();
						return;
					}
					// A result above 1 MiB (1048576 bytes) is rejected and the slot stays
					// unchanged.
					if (img.length > 1024*1024) {	//图片尺寸没有缩放到指定大小
						Toast.makeText(FeedbackViewPagerActivity.this, UfoStrings.imageTooLarge, 1).show();
						return;
					}
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
				// requestCode is the tapped slot index and must be below imageBytes.size().
				// Example: [add] with requestCode 0 becomes [img] and then [img, addMore], because
				// slot 0 was the last slot.
				imageBytes.set(requestCode, img);
	            if (requestCode == imageBytes.size() - 1) {
	            	imageBytes.add(ImageResources.getAddMoreImage(FeedbackViewPagerActivity.this));
	            }
				// The row is rebuilt so that the new thumbnail and the add slot show their tags at
				// the correct positions.
				renderImages();
			}
		}
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, which is called near the end
		// of this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        prefs = getSharedPreferences("UfoSharePreference", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // ADD_PIC_FLAG is reset to true every time the screen is created.
        prefsEditor.putBoolean("ADD_PIC_FLAG", true);
        prefsEditor.commit();
        feedbackChannel = getIntent().getIntExtra("feedback_channel", 0);
        // The channel is copied into UfoConfig because postMessage reads
        // UfoConfig.feedbackChannel, not this field.
        UfoConfig.feedbackChannel = feedbackChannel;
        rootLayout = new RelativeLayout(this);
        rootLayout.setId(rootLayoutId);
        
        /**
         * 标题栏：
         */
        RelativeLayout titleBar = new RelativeLayout(this);
        titleBar.setId(titleBarId);
        rootLayout.setBackgroundColor(UfoConfig.rootBackgroundColor);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT throughout this method.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(-2, -2);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        new ImageResources();
		// The back area uses a state drawable that shows the pressed image only while it is
		// touched.
		linearLayout.setBackgroundDrawable(ImageResources.getStateDrawable(getApplicationContext(), null, "ufo_back_layout_press.png"));
		linearParams = new LinearLayout.LayoutParams(CommonUtil.dp2px(getApplicationContext(), 18), CommonUtil.dp2px(getApplicationContext(), 50));
		linearParams.setMargins(CommonUtil.dp2px(getApplicationContext(), 8), 0, 0, 0);
		backIcon = new ImageView(this);
		backIcon.setId(backIconId);
		backIcon.setScaleType(ScaleType.CENTER_CROP);
        backIcon.setBackgroundDrawable(new BitmapDrawable(ImageResources.getBitmap(getApplicationContext(), "ufo_back_icon.png")));
        linearLayout.addView(backIcon, linearParams);
        TextView linearLayoutText = new TextView(this);
    	linearLayoutText.setText(UfoConfig.backText);
    	linearLayoutText.setTextSize(UfoConfig.backTextSize);
    	linearLayoutText.setTextColor(UfoConfig.backTextColor);
    	linearLayoutText.setGravity(Gravity.CENTER_VERTICAL);
		linearParams = new LinearLayout.LayoutParams(-2, -2);
		linearParams.setMargins(0, 0, 0, 0);
        linearLayout.addView(linearLayoutText, linearParams);
        // The back icon and text share a 60x50 dp tap target aligned to the left of the title bar.
        params = new RelativeLayout.LayoutParams(CommonUtil.dp2px(getApplicationContext(), 60), CommonUtil.dp2px(getApplicationContext(), 50));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(linearLayout, params);
      
  		titleText = new TextView(this);
  		titleText.setId(titleTextId);
  		titleText.setText(UfoStrings.title);
  		titleText.setTextColor(UfoConfig.titleTextColor);
  		titleText.setTextSize(UfoConfig.titleTextSize);
  		titleText.setGravity(Gravity.CENTER);
  		params = new RelativeLayout.LayoutParams(-2, -1);
  		params.addRule(RelativeLayout.CENTER_IN_PARENT);
  		titleBar.addView(titleText, params);
  		
	    titleButton = new Button(this);
	    titleButton.setText(UfoStrings.titleButtonText);
	    titleButton.setId(titleButtonId);
	    titleButton.setTextColor(UfoConfig.titleButtonTextColor);
	    titleButton.setTextSize(UfoStrings.titleButtonTextSize);
	    titleButton.setGravity(Gravity.CENTER);
	    // A fully transparent background leaves only the text of the title button visible.
	    titleButton.setBackgroundColor(0x00FFFFFF);
	    titleButton.setPadding(CommonUtil.dp2px(getApplicationContext(), 8), 0, CommonUtil.dp2px(getApplicationContext(), 8), 0);
	    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dp2px(getApplicationContext(), 28));
	    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    params.addRule(RelativeLayout.CENTER_VERTICAL);
	    params.setMargins(0, 0, CommonUtil.dp2px(getApplicationContext(), 11), 0);
	    titleBar.addView(titleButton, params);
	    
	    newMsgFlag = new TextView(this);
	    params = new RelativeLayout.LayoutParams(CommonUtil.dp2px(getApplicationContext(), 9), CommonUtil.dp2px(getApplicationContext(), 9));
    	newMsgFlag.setTextColor(0xFFFFFFFF);
		newMsgFlag.setBackgroundDrawable(new BitmapDrawable(ImageResources.getBitmap(getApplicationContext(), "ufo_newmsg_flag.png")));
		newMsgFlag.setGravity(Gravity.CENTER);
		// The 9 dp new-message dot starts hidden; other classes such as the handler may show it.
		newMsgFlag.setVisibility(View.GONE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, CommonUtil.dp2px(getApplicationContext(), 13), CommonUtil.dp2px(getApplicationContext(), 14), 0);
        titleBar.addView(newMsgFlag, params);
        
		// If the background image fails to load, the error is printed and the title bar is still
		// added without it.
		try {
			titleBar.setBackgroundDrawable(new BitmapDrawable(ImageResources.getBitmap(getApplicationContext(), "ufo_nav_bg.png")));
		} catch (Exception e) {
			e.printStackTrace();
		}
        // The title bar is 50 dp tall and pinned to the top; the other sections chain below it
        // through BELOW rules.
        params = new RelativeLayout.LayoutParams(-1, CommonUtil.dp2px(getApplicationContext(), 50));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootLayout.addView(titleBar, params);
		
		/*
		 * 标题栏下面的画线
		 */
        View divider = new View(this);
        divider.setId(titleDividerId);
        divider.setBackgroundColor(0xFFCCCCCC);
        // A 1 px grey line sits directly under the title bar.
        params = new RelativeLayout.LayoutParams(-1, 1);
        params.addRule(RelativeLayout.BELOW, titleBar.getId());
        rootLayout.addView(divider, params);
        
        /**
         * 中间的两个Tab
         */
       LinearLayout tabIndicatorLayout = new LinearLayout(this);
       tabIndicatorLayout.setId(tabsLayoutId);
       tabIndicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
       tabLeft = new TextView(this);
       tabLeft.setText(UfoStrings.tabLeftText);
       tabLeft.setTextSize(UfoConfig.tabTextSize);
       tabLeft.setTextColor(UfoConfig.tabLeftTextColor);
       tabLeft.setBackgroundColor(UfoConfig.tabBackgroundColor);
       tabLeft.setGravity(Gravity.CENTER);//居中显示
       LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        // Both tabs share one params object with weight 1, so each takes half of the row's width.
        layoutParams.weight = 1;//权重
        tabIndicatorLayout.addView(tabLeft, layoutParams);
       tabRight = new TextView(this);
       tabRight.setText(UfoStrings.tabRightText);//显示内容
       tabRight.setTextSize(UfoConfig.tabTextSize);
       tabRight.setTextColor(UfoConfig.tabRightTextColor);
       tabRight.setBackgroundColor(UfoConfig.tabBackgroundColor);
       tabRight.setGravity(Gravity.CENTER);//居中显示
        tabIndicatorLayout.addView(tabRight, layoutParams);
        LinearLayout tabLayout = new LinearLayout(this);
        tabLayout.setId(tabBarId);
        tabLayout.setOrientation(LinearLayout.VERTICAL);
        tabLayout.setBackgroundColor(UfoConfig.tabBackgroundColor);
        // The tab text row is 37 dp tall, and the indicator row is added beneath it.
        tabLayout.addView(tabIndicatorLayout, new LinearLayout.LayoutParams(-1, CommonUtil.dp2px(getApplicationContext(), 37)));
        RelativeLayout indicatorLayout = new RelativeLayout(this);
        indicatorLayout.setId(indicatorRowId);
        View tabViewDivide = new View(this);
        tabViewDivide.setId(tabDividerId);
        tabViewDivide.setBackgroundColor(0xFFD5D5D5);
        params = new RelativeLayout.LayoutParams(-1, 1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);//在父容器的下面
        indicatorLayout.addView(tabViewDivide, params);
        tabIndicator = new ImageView(this);
        tabIndicator.setId(indicatorId);
        tabIndicator.setScaleType(ScaleType.MATRIX);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);//通过这个方法将这些属性值赋到dm对象中
        Bitmap bitmap = ImageResources.getBitmap(getApplicationContext(), "ufo_tab_checked.png");
        bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int screenWidth = dm.widthPixels;// 获取分辨率宽度
		// With a 720 px wide display, halfScreenWidth is 360, and the indicator below is 360 px
		// wide and 1 dp high.
		halfScreenWidth = screenWidth / 2;
        tabIndicator.setBackgroundDrawable(new BitmapDrawable(bitmap));
        params = new RelativeLayout.LayoutParams(screenWidth / 2, CommonUtil.dp2px(getApplicationContext(), 1));
        indicatorLayout.addView(tabIndicator, params);
        // The indicator row is as tall as the checked-tab bitmap, and the 1 px divider sits at its
        // bottom.
        params = new RelativeLayout.LayoutParams(-1, bitmapHeight);
        params.addRule(RelativeLayout.BELOW, tabIndicatorLayout.getId());
        tabLayout.addView(indicatorLayout, params);

        params = new RelativeLayout.LayoutParams(-1, -2);
        params.addRule(RelativeLayout.BELOW, divider.getId());
		rootLayout.addView(tabLayout, params);
        viewPager = new ViewPager(this);
        viewPager.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        params = new RelativeLayout.LayoutParams(-1, -1);
        // The pager fills everything below the tab block.
        params.addRule(RelativeLayout.BELOW, tabLayout.getId());
        rootLayout.addView(viewPager, params);
        
        /**
         * 给标题栏和Tab的控件设置点击监听
         */
  		linearLayout.setOnClickListener(new BackClickListener(this));
  		titleButton.setOnClickListener(new TitleButtonClickListener(this));
		
		// Tab index 0 selects the message page and index 1 selects the feedback page, matching the
		// order of pages.
		tabLeft.setOnClickListener(new TabClickListener(this, 0));
		tabRight.setOnClickListener(new TabClickListener(this, 1));
		
		messagePage = new RelativeLayout(this);
  		messagePage.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        
        /**
         * 放“无网络”的
         */
        noNetworkView = new LinearLayout(this);
        noNetworkView.setOrientation(LinearLayout.VERTICAL);
        noNetworkView.setGravity(Gravity.CENTER);
        // The no-network panel starts hidden; the network check below decides whether to show it.
        noNetworkView.setVisibility(View.GONE);
        linearParams = new LinearLayout.LayoutParams(-2, -2);
        //无网络图片
        ImageView imageView = new ImageView(FeedbackViewPagerActivity.this);
		linearParams = new LinearLayout.LayoutParams(CommonUtil.dp2px(getApplicationContext(), 115), CommonUtil.dp2px(getApplicationContext(), 101));
        try {
			imageView.setBackgroundDrawable(AssetDrawables.getDrawable(getApplicationContext(), "ufo_no_netwrok.png"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        noNetworkView.addView(imageView, linearParams);
        TextView textView = new TextView(this);
        textView.setPadding(0, CommonUtil.dp2px(getApplicationContext(), 18), 0, CommonUtil.dp2px(getApplicationContext(), 11));
        textView.setTextSize(UfoConfig.noNetworkTextSize);
        textView.setTextColor(0xFF666666);
        linearParams = new LinearLayout.LayoutParams(-2, -2);
        textView.setText(UfoStrings.noNetworkText);
        noNetworkView.addView(textView, linearParams);
        //重新加载
        reloadButton = new Button(this);
        reloadButton.setText(UfoStrings.reloadText);
        reloadButton.setTextSize(UfoConfig.reloadTextSize);
        reloadButton.setTextColor(0xFF333333);
		try {
			reloadButton.setBackgroundDrawable(ImageResources.getStateDrawable(getApplicationContext(), "ufo_reload_btn_defult.9.png", "ufo_reload_btn_press.9.png"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        linearParams = new LinearLayout.LayoutParams(CommonUtil.dp2px(getApplicationContext(), 122), CommonUtil.dp2px(getApplicationContext(), 40));
        noNetworkView.addView(reloadButton, linearParams);
        params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        messagePage.addView(noNetworkView, params);
  		// The reload button's behaviour is handled by ReloadClickListener.
  		reloadButton.setOnClickListener(new ReloadClickListener(this));
  		
        /**
         * 放WebView
         */
        LinearLayout webViewWrapper = new LinearLayout(this);
        webViewWrapper.setOrientation(LinearLayout.HORIZONTAL);
        webViewWrapper.setGravity(Gravity.CENTER_VERTICAL);    
        linearParams = new LinearLayout.LayoutParams(-1, -1);
        webView = new WebView(this);
        // On API 11 and above the WebView draws with a software layer.
        if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
        	webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webViewWrapper.addView(webView, linearParams);
        params = new RelativeLayout.LayoutParams(-1, -1);
        messagePage.addView(webViewWrapper, params);

        /**
         * 放loading
         */
        loadingView = CommonUtil.createLoadingView(FeedbackViewPagerActivity.this, UfoStrings.loadingText);
        params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        messagePage.addView(loadingView, params);
		
        // Page scripts can call into UfoJavaScriptInterface through the JavaScript global named
        // ufo.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new UfoJavaScriptInterface(this), "ufo");
        // Online: CHECK_WEBVIEW is cleared and the page loads normally. Offline: the cache is
        // preferred, and the panel replaces the WebView only while CHECK_WEBVIEW is still true;
        // after one online start it stays false, so later offline starts show cached content
        // instead.
        if (!NetworkUtil.getNetworkState(getApplicationContext()).contains("UNKNOWN") && !NetworkUtil.getNetworkState(getApplicationContext()).contains("NONE")) {
            prefsEditor.putBoolean("CHECK_WEBVIEW", false);
            prefsEditor.commit();
			noNetworkView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			if (prefs.getBoolean("CHECK_WEBVIEW", true)) {
				noNetworkView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			}
			// Offline, the loading spinner is hidden because no load is expected to finish.
			loadingView.setVisibility(View.GONE);
		}
        // The app cache is limited to 8 MiB.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getFilesDir().getAbsolutePath() + cacheDirName;
        File webviewCacheDir = new File(getFilesDir().getAbsolutePath() + cacheDirName);
        // Only one directory level is created; the WebView database and app cache both point at
        // this same path.
        if (!webviewCacheDir.exists()) {
        	webviewCacheDir.mkdir();
        }
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath(appCachePath);
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebViewClient(new FeedbackWebViewClient(this));
		
        // The list must exist before renderImages runs further down.
        imageBytes = new ArrayList<>();
		/**
		 * 重要功能页，跟上面的messagePage要切换的
		 */
        feedbackPage = new RelativeLayout(this);
        feedbackPage.setId(feedbackPageId);
        RelativeLayout rl = new RelativeLayout(this);
        rl.setId(contentLayoutId);
        RelativeLayout container = new RelativeLayout(this);
		container.setId(containerLayoutId);
    	
        imageContainer = new LinearLayout(this);
        imageContainer.setOrientation(LinearLayout.HORIZONTAL);
        imageContainer.setPadding(0, CommonUtil.dp2px(getApplicationContext(), 8), 0, CommonUtil.dp2px(getApplicationContext(), 8));
        imageContainer.setId(imageContainerId);
        // A non-empty "shot" extra becomes the first thumbnail, followed by the add-more
        // placeholder; otherwise the only slot is the add placeholder.
        byte[] messageImage = getIntent().getByteArrayExtra("shot");	//消息中带的图片
        if (messageImage != null && messageImage.length > 0) {
	        imageBytes.add(messageImage);
	        imageBytes.add(ImageResources.getAddMoreImage(FeedbackViewPagerActivity.this));
        } else {
	        imageBytes.add(ImageResources.getAddImage(FeedbackViewPagerActivity.this));
        }
        renderImages();
        // The thumbnail row is 229x64 dp and anchored to the bottom of the input area; the editor
        // is placed above it.
        params = new RelativeLayout.LayoutParams(CommonUtil.dp2px(getApplicationContext(), 229), CommonUtil.dp2px(getApplicationContext(), 64));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl.addView(imageContainer, params);
 		container.setBackgroundColor(0xFFFFFFFF);
        feedbackPage.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

		//意见反馈输入字数限制
		counterView = new TextView(this);
    	counterView.setId(counterId);
    	counterView.setTextSize(UfoConfig.counterTextSize);
    	counterView.setTextColor(0xFFB1B1B1);
    	counterView.setGravity(Gravity.BOTTOM);
    	counterView.setPadding(0, 0, CommonUtil.dp2px(getApplicationContext(), 6), CommonUtil.dp2px(getApplicationContext(), 5));
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dp2px(getApplicationContext(), 30));
    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	rl.addView(counterView, params);

    	contentEdit = new EditText(this);
    	contentEdit.setFocusable(true);  
    	contentEdit.setFocusableInTouchMode(true); 
    	// The editor asks for focus as it is created; the IME send action goes to
    	// ContentEditorActionListener.
    	contentEdit.requestFocus();
    	contentEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
    	contentEdit.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
    	contentEdit.setSingleLine(false);
    	contentEdit.setOnEditorActionListener(new ContentEditorActionListener(this));
    	// ContentInputTask runs on its own thread and is given this activity.
    	new Thread(new ContentInputTask(this)).start();
    	contentEdit.setId(editTextId);
    	contentEdit.setHint(UfoStrings.inputHint);
    	contentEdit.setHintTextColor(0xFFB1B1B1);
    	contentEdit.setLineSpacing(7f, 1f);
    	contentEdit.setTextSize(UfoConfig.inputTextSize);
    	contentEdit.setCursorVisible(true);
    	contentEdit.setGravity(Gravity.TOP);
    	contentEdit.setTextColor(0xFF333333);
    	contentEdit.setPadding(0, 0, 0, 0);
    	contentEdit.setBackgroundColor(Color.argb(0, 0, 0, 0));
    	params = new RelativeLayout.LayoutParams(-1, -1);
    	params.setMargins(CommonUtil.dp2px(getApplicationContext(), 6), CommonUtil.dp2px(getApplicationContext(), 4), CommonUtil.dp2px(getApplicationContext(), 6), 0);//四个参数按顺序分别是左上右下
    	// The editor fills the space above the image row inside the fixed-height container.
    	params.addRule(RelativeLayout.ABOVE, imageContainer.getId());
    	rl.addView(contentEdit, params);

    	params = new RelativeLayout.LayoutParams(-1, -1);
    	params.setMargins(CommonUtil.dp2px(getApplicationContext(), 8), CommonUtil.dp2px(getApplicationContext(), 10), CommonUtil.dp2px(getApplicationContext(), 8), CommonUtil.dp2px(getApplicationContext(), 2));//四个参数按顺序分别是左上右下
    	container.addView(rl, params);
    	// The white input container is 174 dp tall; a divider and the submit button follow below
    	// it.
    	params = new RelativeLayout.LayoutParams(-1, CommonUtil.dp2px(getApplicationContext(), 174));
    	feedbackPage.addView(container, params);
        
        View divider2 = new View(this);	//画一个实线
        divider2.setId(dividerId);
        divider2.setBackgroundColor(0xFFCCCCCC);
        params = new RelativeLayout.LayoutParams(-1, 1);
        params.addRule(RelativeLayout.BELOW, container.getId());
        feedbackPage.addView(divider2, params);
        
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        submitButton = new Button(this);
        submitButton.setId(feedbackButtonId);
        submitButton.setText(UfoStrings.submitText);
        submitButton.setTextSize(UfoConfig.submitTextSize);
        submitButton.setPadding(0, 0, 0, 0);
        submitButton.setTextColor(UfoConfig.submitTextColor);
        submitButton.setGravity(Gravity.CENTER);
        linearParams = new LinearLayout.LayoutParams(-1, CommonUtil.dp2px(getApplicationContext(), 48));
        ll.addView(submitButton, linearParams);
        params = new RelativeLayout.LayoutParams(-1, CommonUtil.dp2px(getApplicationContext(), 48));
        params.setMargins(CommonUtil.dp2px(getApplicationContext(), 14), CommonUtil.dp2px(getApplicationContext(), 15), CommonUtil.dp2px(getApplicationContext(), 14), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.BELOW, divider2.getId());
        feedbackPage.addView(ll, params);
        
		// The sending overlay is centred on the feedback page and stays hidden until sendMessage
		// shows it.
		progressView = CommonUtil.createLoadingView(FeedbackViewPagerActivity.this, UfoStrings.sendingText + "...");
        params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        feedbackPage.addView(progressView, params);
        progressView.setVisibility(View.GONE);
        
        try {
        	submitButton.setBackgroundDrawable(ImageResources.getStateDrawable(getApplicationContext(), "ufo_feedback_btn_defult.9.png", "ufo_feedback_btn_press.9.png"));
        } catch (Exception e) {
			e.printStackTrace();
		}
  		submitButton.setOnClickListener(new SubmitClickListener(this));
		
        // ContentTextWatcher is told about every edit to the editor.
        contentEdit.addTextChangedListener(new ContentTextWatcher(this));
        
		// The view tree is complete before it becomes the content view; the pager's pages are
		// attached through the adapter afterwards.
		setContentView(rootLayout);
		/**
		 * 添加两个ViewPager分页的视图
		 */
		pages = new ArrayList<View>();
		pages.add(messagePage);
		pages.add(feedbackPage);
		/**
		 * 填充ViewPager的数据适配器
		 */
		FeedbackPagerAdapter adapter = new FeedbackPagerAdapter(this, pages);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new FeedbackPageChangeListener(this));
        // The "currentview" extra picks the start page, defaulting to 0 (messages), and the pager
        // jumps there without animation.
        int view = getIntent().getIntExtra("currentview", 0);
        viewPager.setCurrentItem(view, false);
        // requestClientId repeats this check itself, so message 2 goes out only when a client id
        // already exists.
        if (UfoSDK.clientid.length() != 0) {
        	requestClientId();
        } 
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On destroy, the memory image cache is emptied and the holder reference is cleared.
        if (ImageCache.memoryCache != null) {
            ImageCache.memoryCache.evictAll();
        }
        ImageCache.holder = null;
    }

	@Override
	protected void onPause() {
		super.onPause();
		// The draft key follows the same rule as in onResume: faqId when non-empty, otherwise
		// msgId, which onResume has already set.
		if (saveDraft) {
			if (!TextUtils.isEmpty(faqId)) {
				prefsEditor.putString(faqId, contentEdit.getText().toString());	//保存当前输入的文字
			} else {
				prefsEditor.putString(msgId, contentEdit.getText().toString());	//保存当前输入的文字
			}
			prefsEditor.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Strings are reloaded on every resume, and the visible texts are set again from the new
		// values.
		UfoStrings.load(this);
		titleText.setText(UfoStrings.title);
		titleButton.setText(UfoStrings.titleButtonText);
		titleButton.setTextSize(UfoStrings.titleButtonTextSize);
		submitButton.setText(UfoStrings.submitText);
		contentEdit.setHint(UfoStrings.inputHint);
		tabRight.setText(UfoStrings.tabRightText);//显示内容
		tabLeft.setText(UfoStrings.tabLeftText);
		// faqId and msgId are re-read from the intent each time the screen resumes, so the draft
		// lookup below uses the current keys.
		faqId = getIntent().getStringExtra("faq_id");
		Intent intent = getIntent();
		sending = false;
		msgId = intent.getStringExtra("msgid");
		// A null or empty msgid becomes "newMessage", which postMessage uses to recognise a new
		// conversation.
		msgId = msgId == null ? "newMessage" : msgId.length() == 0 ? "newMessage" : msgId;
		String text;
		if (!TextUtils.isEmpty(faqId)) {
			text = prefs.getString(faqId, "");	//获取草稿
			contentEdit.setText(text);
		} else {
			text = prefs.getString(msgId, "");	//根据msgId获取草稿
			contentEdit.setText(text);
		}
		// The cursor is placed after the restored draft; an absent draft gives "" and position 0.
		contentEdit.setSelection(text.length());
		// WebView timers are resumed here whenever the screen comes back.
		webView.resumeTimers();
		// A different worker task runs depending on whether a client id has been obtained yet.
		if (UfoSDK.clientid.length() == 0) {
			new Thread(new ResumeNoClientTask(this)).start();
		} else {
			new Thread(new ResumeClientTask(this)).start();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: the flag is set first so that work started by onBackAction can
		// see it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPressed = true;
			onBackAction();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
