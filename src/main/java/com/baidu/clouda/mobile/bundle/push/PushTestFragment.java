/*
 * Test screen for the push service. It starts push work with the manifest api key and lets the
 * user toggle push, set or delete tags, open account login, and view or clear the shared push log.
 * Results of these actions arrive asynchronously in MyPushMessageReceiver, which appends them to
 * PushUtils.logStringCache. This fragment restores that cache from storage in buildSelfContent,
 * shows it in updateDisplay on resume and after most buttons, and saves it back on clear and in
 * onDestroy. Views are bound by xUtils annotations, so buildSelfContent must inflate and inject
 * before any field or click handler is used.
 */
package com.baidu.clouda.mobile.bundle.push;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.template.AccountBeginActivity;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.PushUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class PushTestFragment extends FrwFragment implements View.OnClickListener {
    // 初始化按钮
    @ViewInject(R.id.btn_init)
    private Button initButton;

    @ViewInject(R.id.text_log)
    private TextView logText;

    @ViewInject(R.id.stroll_text)
    private ScrollView logScroll;

    /**
     * When true, the next init click clears WebView cookies and resets the button text before
     * starting login.
     */
    private boolean channelInitPending = false;

    public static int initialCnt = 0;

    /**
     * Called from onCreate. The saved log is loaded first, so the cache already holds earlier
     * entries when receiver callbacks start appending after startWork.
     */
    @Override
    protected void buildSelfContent() {
        // 获取上次的log记录，会记录在 logStringCache 中。
        PushUtils.logStringCache = PushUtils.getLogText(getContext().getApplicationContext());
        mFragmentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_push_main, null);
        // Binds the ViewInject fields and the OnClick method to views in the inflated layout;
        // until this runs, the view fields are null.
        ViewUtils.inject(this, mFragmentView);

        // 以apikey的方式登录，Apikey存放于manifest文件中
        PushManager.startWork(getContext().getApplicationContext(), 0,
                PushUtils.getMetaValue(getContext(), "api_key"));
        // 启用lbs功能
        PushManager.enableLbs(getContext().getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildSelfContent();
    }


    /**
     * xUtils routes clicks on the six listed ids here. Every case except the checkbox refreshes
     * the log view right away.
     */
    @Override
    @OnClick({R.id.btn_clear_log, R.id.btn_setTags, R.id.btn_delTags, R.id.btn_initAK, R.id.btn_init, R.id.onOffCheckBox})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_initAK:
                // Starts push work again with the api key; the bind result arrives later in
                // onBind.
                startPush();
                updateDisplay();
                break;
            case R.id.btn_init: {
                if (channelInitPending) {
                    // 清除cookie
                    CookieSyncManager.createInstance(getContext().getApplicationContext());
                    // createInstance above must run before CookieSyncManager.getInstance, which
                    // otherwise throws; the sync afterwards flushes the cookie removal.
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    CookieSyncManager.getInstance().sync();
                    channelInitPending = false;
                    initButton.setText("登陆百度账号初始化Channel");
                }

                // 开始登陆..
                Intent intent = new Intent(getContext(), AccountBeginActivity.class);
                getContext().startActivity(intent);

                updateDisplay();
                break;
            }
            case R.id.btn_setTags: {
                // show returns without waiting for input, so this refresh shows the log as it was
                // before any tags are submitted; the result appears once onSetTags has appended it
                // and updateDisplay runs again.
                showSetTagsDialog();
                updateDisplay();
                break;
            }
            case R.id.btn_delTags: {
                showDelTagsDialog();
                updateDisplay();
                break;
            }
            case R.id.btn_clear_log: {
                // Empties both the in-memory cache and its saved copy, so the cleared log stays
                // cleared after a restart.
                PushUtils.setLogStringCache("");
                PushUtils.setLogText(getContext().getApplicationContext(), PushUtils.getLogStringCache());
                updateDisplay();
                break;
            }
            case R.id.onOffCheckBox: {
                // A checked box stops push work and clears the bind flag. Unchecking restarts push
                // work and sets the flag at once, without waiting for onBind.
                CheckBox checkbox = (CheckBox) v;
                if (checkbox.isChecked()) {
                    PushManager.stopWork(getContext());
                    PushUtils.setBind(getContext(), false);
                } else {
                    startPush();
                    PushUtils.setBind(getContext(), true);
                }
                break;
            }
            default:
                break;
        }
    }

    private void startPush() {
        // 以 ApiKey 进行初始化
        PushManager.startWork(getContext().getApplicationContext(),
                0,
                PushUtils.getMetaValue(getContext(), "api_key"));
    }

    private void openAccountLogin() {
        // Same cookie reset and login start as the btn_init case, but without the display refresh.
        if (channelInitPending) {
            // 清除cookie
            CookieSyncManager.createInstance(getContext().getApplicationContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
            channelInitPending = false;
            initButton.setText("登陆百度账号初始化Channel");
        }
        // 开始登陆..
        Intent intent = new Intent(getContext(), AccountBeginActivity.class);
        getContext().startActivity(intent);
    }

    /**
     * Tags are typed comma-separated. The positive button hands the raw text to
     * SetTagsClickListener, which splits it and calls setTags.
     */
    private void showSetTagsDialog() {
        // 设置Tag(Tag可理解为用户分组)
        LinearLayout clooLayout = new LinearLayout(getContext());
        clooLayout.setOrientation(LinearLayout.VERTICAL);
        final EditText textfield = new EditText(getContext());
        textfield.setHint("添加，请输入多个标签，以英文逗号隔开");
        clooLayout.addView(textfield);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(clooLayout).setPositiveButton("设置标签",
                        new SetTagsClickListener(this, textfield)).show();
    }

    private void showDelTagsDialog() {
        // 删除 Tag
        LinearLayout clooLayout1 = new LinearLayout(getContext());
        clooLayout1.setOrientation(LinearLayout.VERTICAL);
        final EditText textField1 = new EditText(getContext());
        textField1.setHint("删除，请输入多个标签，以英文逗号隔开");
        clooLayout1.addView(textField1);

        // Same layout as the set-tags dialog, but the listener passes the parsed list to delTags;
        // results come back through onDelTags.
        AlertDialog dialog1 = new AlertDialog.Builder(getContext())
                .setView(clooLayout1).setPositiveButton("删除标签",
                        new DelTagsClickListener(this, textField1)).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDisplay();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // 保存本次log记录。
        PushUtils.setLogText(getContext().getApplicationContext(), PushUtils.getLogStringCache());
        // The cache is saved just before the base teardown. The receiver updates it only in
        // memory, so this save is what keeps the entries across restarts.
        super.onDestroy();
    }

    /**
     * The null checks cover calls made before injection. Scrolling to FOCUS_DOWN keeps the newest
     * entry in view, since it is appended at the end.
     */
    private void updateDisplay() {
        LogUtils.d("debug_api", "updateDisplay, logText:" + logText
                + " cache: " + PushUtils.getLogStringCache());

        if (logText != null) {
            logText.setText(PushUtils.getLogStringCache());
        }

        if (logScroll != null) {
            logScroll.fullScroll(View.FOCUS_DOWN);
        }
    }

    /**
     * Holds the fragment and the EditText, so the text is read only when the positive button is
     * pressed. getTagsList turns the comma-separated input into the list handed to setTags.
     */
    static final class SetTagsClickListener implements DialogInterface.OnClickListener {
    	final PushTestFragment fragment;
    	final EditText text;

    	SetTagsClickListener(PushTestFragment fragment, EditText text) {
    		this.fragment = fragment;
    		this.text = text;
    	}

    	@Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            List<String> tagList = PushUtils.getTagsList(this.text.getText()
                    .toString());
            // 设置Tag
            PushManager.setTags(this.fragment.getContext().getApplicationContext(), tagList);
        }
    }

    /**
     * Works like SetTagsClickListener but sends the parsed list to delTags instead.
     */
    static final class DelTagsClickListener implements DialogInterface.OnClickListener {
    	final PushTestFragment fragment;
    	final EditText text;

    	DelTagsClickListener(PushTestFragment fragment, EditText text) {
    		this.fragment = fragment;
    		this.text = text;
    	}

    	@Override
    	public final void onClick(DialogInterface dialogInterface, int i) {
            List<String> tagList = PushUtils.getTagsList(this.text.getText().toString());
            // 删除TAG
            PushManager.delTags(this.fragment.getContext().getApplicationContext(), tagList);
        }
    }
}
