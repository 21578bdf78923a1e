/*
 * Feedback screen built entirely in code. onCreate reads a FeedBackStyle and a user id from the
 * launching Intent, then createMainView builds a title bar (back, title, send) above a text field
 * with a remaining-count label. The back and send texts use CloseClickListener and
 * SendClickListener, and the field uses EditLengthWatcher. sendFeed hands the text to
 * BatSDK.sendFeedBack with a FeedbackCallback. Those helper classes read the package-visible
 * editText, loadingDialog and style fields, so style and editText must be set before any of them
 * runs.
 */
package com.baidu.batsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.batsdk.util.DisplayUtils;

import java.io.UnsupportedEncodingException;

public class FeedActivity extends Activity {

    /**
     * Intent extra key for a serialized FeedBackStyle; when it is absent, onCreate falls back to a
     * default style.
     */
    public static final String FEED_KEY = "feed_key";

    /**
     * Intent extra key for the user id sent along with the feedback text.
     */
    public static final String FEED_UID = "feed_uid";

    /**
     * Fixed ids given with setId to the text field, the send text and the title bar; they are
     * plain constants, not resource ids.
     */
    private static final int EDIT_ID = 0x11111112;

    private static final int SEND_ID = 0x11111113;

    /* ID of the title bar */
    private static final int TITLE_BAR_ID = 0x11111111;

    /**
     * Assigned by createMainView and read by EditLengthWatcher and sendFeed. It is null until the
     * view is built, which onDestroy checks.
     */
    EditText editText;

    /**
     * Created on the first send and reused afterwards; FeedbackCallback dismisses it when the
     * request ends either way.
     */
    LoadingDialog loadingDialog;

    /**
     * Not null after onCreate, because a missing Intent extra is replaced with a default
     * FeedBackStyle.
     */
    FeedBackStyle style;

    /**
     * onCreate overwrites this default with the FEED_UID extra, which is null when the Intent does
     * not carry that extra.
     */
    private String feedUid = "N/A";

    /**
     * Builds the same bar that createMainView lays out inline: back text on the left, title
     * centred, send text on the right, each styled from FeedBackStyle.
     */
    private View createTitleBar() {
        RelativeLayout titleBar = new RelativeLayout(this);
        titleBar.setPadding(DisplayUtils.dipToPx(this, 10), 0, DisplayUtils.dipToPx(this, 10), 0);

        // A non-zero drawable resource id wins; 0 means no drawable, so the plain colour is used
        // instead.
        if (0 != style.getTitleBarDrawable()) {
            titleBar.setBackgroundDrawable(getResources().getDrawable(style.getTitleBarDrawable()));
        } else {
            titleBar.setBackgroundColor(style.getTitleBarColor());
        }
        titleBar.setId(TITLE_BAR_ID);

        /* back button */
        TextView backText = new TextView(this);
        backText.setGravity(Gravity.CENTER_VERTICAL);
        backText.setText(style.getBackText());
        backText.setTextColor(style.getBackSendTextColor());
        backText.setTextSize(style.getBackSendTextSize());
        if (0 != style.getBackSendBgDrawable()) {
            backText.setBackgroundDrawable(this.getResources().getDrawable(style.getBackSendBgDrawable()));
        } else {
            backText.setBackgroundColor(style.getBackSendBgColor());
        }
        // Padding of 8 dp left and right and 5 dp top and bottom, converted to pixels for the
        // screen density.
        backText.setPadding(DisplayUtils.dipToPx(this, 8),
                DisplayUtils.dipToPx(this, 5),
                DisplayUtils.dipToPx(this, 8),
                DisplayUtils.dipToPx(this, 5));
        RelativeLayout.LayoutParams r1 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        r1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        r1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleBar.addView(backText, r1);

        /* title */
        TextView title = new TextView(this);
        RelativeLayout.LayoutParams r2 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        r2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleBar.addView(title, r2);

        title.setText(style.getTitleText());
        title.setTextColor(style.getTitleTextColor());
        title.setTextSize(style.getTitleTextSize());

        /* submit button */
        TextView submit = new TextView(this);
        submit.setText(style.getSendText());
        RelativeLayout.LayoutParams r3 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        r3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        r3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        submit.setId(SEND_ID);
        submit.setTextColor(style.getBackSendTextColor());
        submit.setTextSize(style.getBackSendTextSize());
        if (0 != style.getBackSendBgDrawable()) {
            submit.setBackgroundDrawable(this.getResources().getDrawable(style.getBackSendBgDrawable()));
        } else {
            submit.setBackgroundColor(style.getBackSendBgColor());
        }
        submit.setPadding(DisplayUtils.dipToPx(this, 8),
                DisplayUtils.dipToPx(this, 5),
                DisplayUtils.dipToPx(this, 8),
                DisplayUtils.dipToPx(this, 5));
        titleBar.addView(submit, r3);

        backText.setOnClickListener(new CloseClickListener(this));
        submit.setOnClickListener(new SendClickListener(this));

        return titleBar;
    }

    /**
     * Count the length of the given text. Multi-byte characters such as Chinese get a weight of 1
     * and others get a weight of .5. The half-weighted part is rounded up.
     */
    static long countTextLength(String text) {
        long len = 0;
        // Null or empty text gives 0, and an encoding failure also leaves len at 0.
        if (!TextUtils.isEmpty(text)) {

            try {
                // UTF-8 byte count: 1 per ASCII character and 3 per common wide character such as
                // Chinese.
                int byteLen = text.getBytes("UTF-8").length;
                // Character count after a round trip through the default charset; when that
                // charset is UTF-8, this equals the text's char count.
                int strLen = new String(text.getBytes(), "UTF-8").length();
                // Each 3-byte character adds 2 bytes beyond its single char, so halving the
                // surplus counts the wide characters.
                int wideCount = (byteLen - strLen) / 2;
                // Narrow characters weigh half, rounded up by the +1, and wide ones weigh 1. For
                // "ab中", byteLen 5 and strLen 3 give wideCount 1 and len (3 - 1 + 1) / 2 + 1 = 2.
                // For "abc", len is (3 + 1) / 2 = 2.
                len = (strLen - wideCount + 1) / 2 + wideCount;
            } catch (UnsupportedEncodingException e) {

            }
        }

        return len;
    }

    public FeedActivity() {
    }

    /**
     * Dismisses only when a dialog exists and is currently showing, so calling it with no dialog
     * does nothing.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Creates the dialog on first use, then shows it; sendFeed performs the same two steps inline.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    /**
     * Builds a vertical layout: the title bar at the style's height, then a RelativeLayout where
     * the text field fills the area and the counter sits over its bottom-right corner. It assigns
     * editText and reads style throughout, so style must already be set.
     */
    protected View createMainView() {
        LinearLayout mainView = new LinearLayout(this);
        mainView.setOrientation(LinearLayout.VERTICAL);

        /* title bar */
        {
            // Full width; the height is the style's value in dp (50 by default) converted to
            // pixels.
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(this, style.getTitleBarHeight()));
            RelativeLayout titleBar = new RelativeLayout(this);
            titleBar.setPadding(DisplayUtils.dipToPx(this, 10), 0, DisplayUtils.dipToPx(this, 10), 0);

            // Same rule as for the buttons: a non-zero drawable id overrides the colour, and 0
            // falls back to it.
            if (0 != style.getTitleBarDrawable()) {
                titleBar.setBackgroundDrawable(getResources().getDrawable(style.getTitleBarDrawable()));
            } else {
                titleBar.setBackgroundColor(style.getTitleBarColor());
            }
            titleBar.setId(TITLE_BAR_ID);

            /* back button */
            TextView backText = new TextView(this);
            backText.setGravity(Gravity.CENTER_VERTICAL);
            backText.setText(style.getBackText());
            backText.setTextColor(style.getBackSendTextColor());
            backText.setTextSize(style.getBackSendTextSize());
            if (0 != style.getBackSendBgDrawable()) {
                backText.setBackgroundDrawable(this.getResources().getDrawable(style.getBackSendBgDrawable()));
            } else {
                backText.setBackgroundColor(style.getBackSendBgColor());
            }
            backText.setPadding(DisplayUtils.dipToPx(this, 8),
                    DisplayUtils.dipToPx(this, 5),
                    DisplayUtils.dipToPx(this, 8),
                    DisplayUtils.dipToPx(this, 5));
            RelativeLayout.LayoutParams r1 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            r1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            r1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            titleBar.addView(backText, r1);

            /* title */
            TextView title = new TextView(this);
            RelativeLayout.LayoutParams r2 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            r2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            titleBar.addView(title, r2);

            title.setText(style.getTitleText());
            title.setTextColor(style.getTitleTextColor());
            title.setTextSize(style.getTitleTextSize());

            /* submit button */
            TextView submit = new TextView(this);
            submit.setText(style.getSendText());
            RelativeLayout.LayoutParams r3 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            r3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            r3.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            submit.setId(SEND_ID);
            submit.setTextColor(style.getBackSendTextColor());
            submit.setTextSize(style.getBackSendTextSize());
            if (0 != style.getBackSendBgDrawable()) {
                submit.setBackgroundDrawable(this.getResources().getDrawable(style.getBackSendBgDrawable()));
            } else {
                submit.setBackgroundColor(style.getBackSendBgColor());
            }
            submit.setPadding(DisplayUtils.dipToPx(this, 8),
                    DisplayUtils.dipToPx(this, 5),
                    DisplayUtils.dipToPx(this, 8),
                    DisplayUtils.dipToPx(this, 5));
            titleBar.addView(submit, r3);

            // Both title bar texts route clicks back into this activity: back finishes it, send
            // calls sendFeed.
            backText.setOnClickListener(new CloseClickListener(this));
            submit.setOnClickListener(new SendClickListener(this));

            mainView.addView(titleBar, l);
        }

        /* edit text view */
        {
            RelativeLayout r1 = new RelativeLayout(this);
            // The text field fills the whole container, so the counter added next is drawn on top
            // of it.
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            l.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            editText = new EditText(this);
            editText.setId(EDIT_ID);

            editText.setHint(style.getEditHint());
            editText.setGravity(Gravity.LEFT | Gravity.TOP);
            editText.setBackgroundColor(Color.WHITE);
            editText.setTextColor(Color.BLACK);
            editText.setTextSize(16);
            r1.addView(editText, l);

            TextView counterView = new TextView(this);
            counterView.setPadding(DisplayUtils.dipToPx(this, 5),
                    DisplayUtils.dipToPx(this, 5),
                    DisplayUtils.dipToPx(this, 5),
                    DisplayUtils.dipToPx(this, 5));
            RelativeLayout.LayoutParams l3 = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            l3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            l3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            // Starts at the full limit because the field begins empty; EditLengthWatcher updates
            // it from then on.
            counterView.setText(style.getEditMaxSize() + "");
            r1.addView(counterView, l3);

            mainView.addView(r1);

            // Edit text length watch.
            editText.addTextChangedListener(new EditLengthWatcher(this, counterView));
        }


        return mainView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSerializableExtra returns null when the extra is missing, and the check below
        // replaces that with defaults.
        style = (FeedBackStyle) getIntent().getSerializableExtra(FEED_KEY);

        if (null == style) {
            style = new FeedBackStyle();
        }

        this.feedUid = getIntent().getStringExtra(FEED_UID);

        // requestWindowFeature must come before setContentView; the window title is dropped
        // because the layout draws its own title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // style is already resolved here, which createMainView needs for every view it styles.
        View mainView = createMainView();

        setContentView(mainView);
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard tied to the field's window before the activity goes away; the
        // null check covers a view that was never built.
        if (null != editText) {
            InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        super.onDestroy();
    }

    protected void sendFeed() {
        // Only a zero-length field is rejected, with a short toast; text made only of spaces is
        // still sent.
        if (editText.getText().toString().length() == 0) {
            Toast.makeText(this, "说点什么吧!", Toast.LENGTH_SHORT).show();
        } else {
            // Same lazy creation as showLoading; the dialog stays up until FeedbackCallback
            // dismisses it.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
            // The uid from the Intent and the current text go to BatSDK; FeedbackCallback later
            // reports the outcome back to this activity.
            BatSDK.sendFeedBack(feedUid, editText.getText().toString(), new FeedbackCallback(this));
        }
    }

}
