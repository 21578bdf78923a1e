/*
 * Hosts a web page in a NuwaWrapperWebView inside a slidable template activity and keeps its
 * progress, error and title views in step with page and network events. The load URL comes from
 * the launching FrwContext intent. Page callbacks reach the activity through
 * JssdkRuntime.onMessage, and connectivity changes arrive through a TplEventHub subscription.
 * Those two paths share the reloadPending flag and a 5-second delayed reload on handler3. Each
 * progress update cancels and re-posts that reload, so the page reloads only after 5 seconds
 * without progress while the progress bar is showing.
 */
package com.baidu.clouda.mobile.bundle.jssdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwContext;
import com.baidu.clouda.mobile.framework.FrwIntent;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.js.CRMJavaScriptListener;
import com.baidu.clouda.mobile.js.CRMJavaScriptObject;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.template.activity.TplSlidrActivity;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.sumeru.nuwa.RuntimeControl;
import com.lidroid.xutils.ViewUtils;

public class JssdkActivity extends TplSlidrActivity {
    static final String TAG = JssdkActivity.class.getSimpleName();
    
    // 设置超时加载
    private static final long RELOAD_TIMEOUT_MS = 5*1000;
    private static final int NO_RESULT = -1;
    // Vertical scroll delta above which the slidable panel must not intercept touches
    private static final int SCROLL_THRESHOLD = 10;
    
    NuwaWrapperWebView webView;
    
    ProgressBar progressBar;
    
    private ViewGroup decorView;
    private FrameLayout slidablePanel;
    private NuwaWrapperWebView.OnScrollChangedCallback scrollCallback;
    private String errorPageTitle;
    private Context context;

    private View errorLayout = null;
    private View netErrorView = null;
    
    private RuntimeControl runtime;

    private String userAgent = null;

    String url;
    
    /**
     * Set when a load failed or was skipped, and mirrored by the error layout; a later network
     * reconnect reloads the page only while this is true.
     */
    boolean reloadPending = false;
    
    /**
     * Runs reloadRunnable; every post and removal of that task goes through this one handler so
     * that the removeCallbacks calls can cancel it.
     */
    Handler handler3 = new Handler();

    Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            // 重新链接重新加载网址
            if (webView != null) {
                LogUtils.d2(TAG, "delay to reload.");
                webView.reload();
            }
        }
    };
    
    /**
     * Subscribed in onCreate and unsubscribed in onDestroy; every connectivity change is forwarded
     * to onNetworkAction.
     */
    private final Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
        @Override
        public void onPublish(TplEventHub.OnNetworkAction msg) {
            onNetworkAction((TplEventHub.OnNetworkAction) msg);
        }
    };

    private void handleScreenOn() {
        if(getFrwContext() != null && getFrwContext().getIntent() != null) {
            // Sets url, which setupWebView and the reconnect path both use, so this must run
            // before either of them.
            url = getFrwContext().getIntent().getString(FrwIntent.FrwIntentType.intent_url);
        }
        LogUtils.d2(TAG, "mUrl=" + url);
    }

    /**
     * Cancels any pending reload before posting a new one, so at most one reload is queued and the
     * 5-second countdown restarts from now.
     */
    private void handleScreenOff() {
        showQuickPasswordIfNeeded();
        handler3.postDelayed(reloadRunnable, RELOAD_TIMEOUT_MS);
    }

    /*
     * Cancels the pending delayed reload task.
     */
    void showQuickPasswordIfNeeded() {
        handler3.removeCallbacks(reloadRunnable);
    }

    /**
     * May be called off the UI thread, so the connection flag is copied into a final local and all
     * view work runs through runOnUiThread.
     */
    private void onNetworkAction(final TplEventHub.OnNetworkAction msg) {
        LogUtils.d2(TAG, "mReconnectNeedToReload=" + reloadPending
                + ",msg.isNetworkConnected=" + msg.isNetworkConnected
                + ",mNuwaWebView=" + webView);
        final boolean isNetworkConnected = msg.isNetworkConnected;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNetworkConnected && reloadPending) {
                    if (webView != null) {
                        // 获取当前的url
                        final String currentUrl = webView.getUrl();
                        LogUtils.d2(TAG, "currentUrl=" + currentUrl);
                        // If the WebView has no current URL, for example when setupWebView never
                        // loaded one, reload() would have nothing to reload, so the intent URL is
                        // loaded instead.
                        if (TextUtils.isEmpty(currentUrl)) {
                            webView.loadUrlNow(url);
                        } else {
                            webView.reload();
                        }
                        setReloadPending(false);
                    }
                }
                // The net error view is updated on every event, whether or not a reload happened.
                setNetErrorVisible(isNetworkConnected);
            }
        });
    }

    /**
     * Builds the string once and caches it in userAgent, so later calls return the cached value
     * whatever arguments they get. With an original UA of "Mozilla/5.0 …", the result is
     * "Mozilla/5.0 … BaiduRuntimeCrm/<versionName>"; with an empty original UA it is just the
     * suffix.
     */
    private String buildUserAgent(Context context, String originUA) {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "BaiduRuntimeCrm/"
                    + CommonUtils.getVersionName(context);
            if (!TextUtils.isEmpty(originUA)) {
                userAgent = originUA + " " + userAgent;
            }
        }

        LogUtils.d2(TAG, "mUA=" + userAgent);
        return userAgent;
    }

    @Override
    protected void buildSelfContent() {
        // The order matters. url must be read before setupWebView, the WebView must exist before
        // setupContainerViews adds it and sets its scroll callback, and the net error view must be
        // inflated before releaseWakeLock sets its visibility.
        super.buildSelfContent();
        this.context = this;
        ViewUtils.inject(this, this, true);
        handleScreenOn();
        setupJsBridge();
        setupContainerViews();
        releaseWakeLock();
        setupWebView();
    }

    @Override
    protected int defaultUiId() {
        return R.raw.raw_jssdk;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkSubscriber.subsribe(getApplicationContext());
    }

    /**
     * Shared fill-parent parameters used when adding the inflated container to downContent.
     */
    private FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT);

    /**
     * Exposed to page scripts through the crm_bridge object; finishQrcode closes this activity.
     */
    private CRMJavaScriptListener crmListener = new CRMJavaScriptListener() {

        @Override
        public void finishQrcode() {
            JssdkActivity.this.finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d2(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Results go only to the runtime, which may have started the child activity on behalf of
        // the page.
        if (runtime != null) {
            runtime.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private void setupWebView() {
        // A URL starting with "ftp" is not loaded. Instead the error layout is shown,
        // reloadPending is set so that a reconnect can load it, and the progress bar is hidden.
        if (url.startsWith("ftp")) {
            setReloadPending(true);
            attachSlidr(false);
        } else {
            webView.loadUrlNow(url);
        }
    }

    private void releaseWakeLock() {
        // Shows the net error view at start-up only when there is no connection.
        final boolean isNetworkConnected = CommonUtils
                .isNetworkConnected(context);
        setNetErrorVisible(isNetworkConnected);
    }

    @SuppressLint("InflateParams") 
    private void setupContainerViews() {
        // Touch issues with SlidingLayer workaround
        decorView = (ViewGroup) this.getWindow().getDecorView();
        // Looked up from the window's decor view, not from the content view, because the scroll
        // callback uses it to block touch interception by the panel.
        slidablePanel = (FrameLayout) decorView.findViewById(R.id.slidable_panel);
        RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.widget_jssdk_container, null);
        RelativeLayout mainContainer = (RelativeLayout) mainLayout.findViewById(R.id.mainContainer);
        progressBar = (ProgressBar) mainLayout.findViewById(R.id.progressBar);
        errorLayout = mainLayout.findViewById(R.id.jssdk_error_layout);
        FrameLayout downContent = (FrameLayout) findViewById(R.id.downContent);
        // The container is inflated without a parent and attached to downContent here, so the
        // views found above are in the window only after this line.
        downContent.addView(mainLayout, mLayoutParams);
        
        netErrorView = mainLayout.findViewById(R.id.netError);
        if (netErrorView != null) {
            View reloadView = netErrorView.findViewById(R.id.errorReload);
            if (reloadView != null) {
                reloadView.setOnClickListener(errorReloadListener);
            }
        }

        if (webView != null) {
            // Index 0 puts the WebView beneath the container's other children, such as the
            // progress bar and error layout.
            mainContainer.addView(webView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // t is the vertical scroll delta. Scrolling from y=100 to y=115 gives t=15, which is above
        // 10, so the panel is told not to intercept; a delta of 0 to 10 lets it intercept again.
        scrollCallback = new NuwaWrapperWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                boolean userScrolledWebView = false;
                if (slidablePanel != null) {
                    if (Math.abs(t) > SCROLL_THRESHOLD) {
                        userScrolledWebView = true;
                    }
                    slidablePanel.requestDisallowInterceptTouchEvent(userScrolledWebView);
                }
            }
        };
        webView.setOnScrollChangedCallback(scrollCallback);
    }

    @SuppressLint("SetJavaScriptEnabled") 
    private void setupJsBridge() {
        errorPageTitle = this.context.getString(R.string.jssdk_error_page_not_found);
        runtime = new JssdkRuntime(this);
        webView = new NuwaWrapperWebView(this.context);

        // 设置WebView相关属性，设置UA，这里设置为默认UA + 自定义UA
        webView.bindRuntime(runtime);
        WebSettings settings = webView.getSettings();
        // The WebView's default UA is passed in, so the custom suffix is appended to it instead of
        // replacing it.
        settings.setUserAgentString(buildUserAgent(this.context, settings.getUserAgentString()));
        settings.setJavaScriptEnabled(true);

        // The runtime and the WebView are linked in both directions: bindRuntime above and
        // setNuwaWebView here.
        runtime.setNuwaWebView(webView);

        CRMJavaScriptObject crmJsObj = new CRMJavaScriptObject(this.context,
                this.crmListener);
        webView.addJavascriptInterface(crmJsObj, "crm_bridge");
    }
    
    private final class JssdkRuntime extends RuntimeControl {
        public JssdkRuntime(final Activity activity) {
            super(activity);
        }

        @Override
        public Object onMessage(final String id, final Object data) {
            // A null id returns null without reaching the base RuntimeControl; every other id,
            // handled here or not, is also passed to super, whose result is returned.
            if (id == null) {
                return null;
            }

            LogUtils.d2(TAG, "id=" + id + ",data=" + data);
            if (id.equals("onReceivedTitle")) {
                // data is cast to String for this id and to Integer for onProgressChanged, so
                // those messages must carry those types.
                setTitleBarTitle((String) data);
            } else if (id.equals("onReceivedError")) {
                // Shows the error layout, hides the progress bar (which also cancels the delayed
                // reload) and blanks the document, so the browser's own error page is not shown.
                setReloadPending(true);
                attachSlidr(false);
                // 销毁web页面
                webView.loadUrl("javascript:document.open();document.close();");
            } else if (id.equals("onPageStarted")) {
                attachSlidr(true);
                // Starts the bar at 5 so that some progress shows at once; attachSlidr(true) has
                // already reset it to 0 and started the reload countdown.
                updateProgress(5);
            } else if (id.equals("onPageFinished") || id.equals("onNativeReady")
                    || id.equals("onPageLoaded")) {
                attachSlidr(false);
                checkReloadTitle();
            } else if (id.equals("onProgressChanged")) {
                // Above 80 the bar is hidden and the countdown cancelled. At 80 or below, for
                // example 50, the bar shows 50 and the 5-second countdown restarts.
                if ((Integer) data > 80) {
                    attachSlidr(false);
                } else {
                    updateProgress((Integer) data);
                }
            }

            return super.onMessage(id, data);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (runtime != null) {
            // Lifecycle events are passed to the runtime as messages with null data; onNewIntent
            // passes the Intent instead.
            runtime.onMessage("onResume", null);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        if (runtime != null) {
            runtime.onMessage("onPause", null);
        }
    }

    @Override
    public void onDestroy() {
        networkSubscriber.unsubscribe();
        // Cancels any queued reload so that it cannot run against the WebView after destruction.
        showQuickPasswordIfNeeded();
        ViewGroup mParentView = (ViewGroup) webView.getParent();
        if (mParentView != null) {
            // The WebView is detached from its parent before the runtime is told of onDestroy.
            mParentView.removeView(webView);
        }
        if (runtime != null) {
            try {
                // Exceptions from the runtime's teardown are caught, so super.onDestroy always
                // runs.
                runtime.onMessage("onDestroy", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (runtime != null) {
			runtime.onMessage("onNewIntent", intent);
		}
	}

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
        boolean consumed = false;
        // Back goes through WebView history first and clears reloadPending, which hides the error
        // layout; the key is passed up only when there is no history.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            setReloadPending(false);
            consumed = true;
        }
        else {
            consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }

    /**
     * Does nothing for a null context. Otherwise it publishes a toolbar action tagged
     * notifyToolbarTitle that carries the title as newTitle.
     */
    private static void publishToolbarTitle(FrwContext mFrwContext, String title) {
        if (mFrwContext != null) {
            TplEventHub.OnToolbarAction action = new TplEventHub.OnToolbarAction(mFrwContext);
            action.params = new FrwProp.Builder().setTag(TplEventHub.CrmParamType.notifyToolbarTitle)
                    .setString(TplEventHub.CrmParamType.newTitle, title).build();
            action.publish();
        }
    }

    public void setTitleBarTitle(final String title) {
        // Null or empty titles are ignored, so the toolbar keeps its previous title.
        if (!TextUtils.isEmpty(title)) {
            final FrwContext mFrwContext = this.getFrwContext();
            publishToolbarTitle(mFrwContext, title);
        }        
    }

    /**
     * Runs only when offline. The title is read in a task posted to the WebView, and an empty page
     * title falls back to the not-found string.
     */
    public void checkReloadTitle() {
        boolean networkConnected = CommonUtils.isNetworkConnected(this);
        if (!networkConnected) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String newTitle = webView.getTitle();
                    if (TextUtils.isEmpty(newTitle)) {
                        newTitle = errorPageTitle;
                    }
                    setTitleBarTitle(newTitle);
                }
            });
        }
    }
    
    /**
     * Always switches to the UI thread. true resets and shows the progress bar and starts the
     * reload countdown; false hides it and cancels the countdown. Nothing happens if the bar was
     * never inflated.
     */
    private void attachSlidr(final boolean toSlidr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    if (toSlidr) {
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.VISIBLE);
                        handleScreenOff();
                    }
                    else {
                        progressBar.setVisibility(View.GONE);
                        showQuickPasswordIfNeeded();
                    }
                }
            }
        });
    }
    
    private void updateProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Negative values are ignored, and progress changes the bar and restarts the
                // countdown only while the bar is visible.
                if (progressBar != null && progress >= 0) {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setProgress(progress);
                        handleScreenOff();
                    }
                }
            }
        });
    }
    
    /**
     * The flag and the error layout are always changed together on the UI thread. From a
     * background thread, the flag therefore changes only after the posted task runs.
     */
    final void setReloadPending(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reloadPending = isShow;
                setErrorLayoutVisible(isShow);
            }
        });
    }

    private View.OnClickListener errorReloadListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Only the errorReload view is handled, and it opens the system settings screen
            // instead of reloading.
            switch (view.getId()) {
            case R.id.errorReload:
                ActivityUtils.gotoSettingUi(context);
                break;
            }
        }
    };

    /**
     * The argument is the connection state: true hides the net error view and false shows it.
     */
    final void setNetErrorVisible(boolean visible) {
        if (netErrorView != null) {
            netErrorView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }
    
    private void setErrorLayoutVisible(final boolean visible) {
        if (errorLayout != null) {
            errorLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        LogUtils.d("debug_api", "Jssdk onBackPressed current url : "
                + webView.getUrl());
        // Same history rule as onKeyUp for the back key: go back and clear reloadPending, else
        // defer to the activity.
        if (webView.canGoBack()) {
            webView.goBack();
            setReloadPending(false);
        } else {
            super.onBackPressed();
        }
    }
}
