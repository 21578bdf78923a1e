/*
 * Shows one web page in a WebView inside a slidable activity, taking the start address from the
 * framework intent and exposing a JavaScript bridge to the page. The WebView and Chrome clients
 * drive a progress bar, send page titles to the toolbar through the event hub, and show an error
 * overlay when a load fails. While the progress bar is showing, a delayed reload stays pending; it
 * is cancelled once the load passes 80 percent, finishes or fails. Network events reload the page
 * when connectivity returns after a failed load. buildSelfContent must run initWebView before
 * initViews, because initViews attaches the WebView and sets its scroll callback.
 */
package com.baidu.clouda.mobile.bundle.jssdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.lidroid.xutils.ViewUtils;

public class CRMBrowser extends TplSlidrActivity {

	final static String TAG = CRMBrowser.class.getSimpleName();

	//undefine;
	private final static int noValue = -1;
	
	/**
	 * Delay of 5 000 ms before a stalled load is retried. Each progress update re-arms it, so a
	 * reload fires only after five seconds with no progress update at or below 80.
	 */
	private static final long reloadDelayMs = 5 * 1000 ;
	
	/**
	 * Cached result of buildUserAgent. Once it is set, later calls return it and do not build it
	 * again.
	 */
	private String userAgent = null;

	SystemWebView webView;
	/**
	 * Start address from the intent. It also supplies the reference host for link handling, and it
	 * is the fallback load when the WebView has no current URL.
	 */
	String url;
	private String notFoundTitle;
	
	// 获取滑动间距
	final private static int scrollSlop = 10;
	
	

	private Context context;
	private ViewGroup decorView;

	
	/**
	 * 是否需要重新加载
	 * */
	boolean reconnectNeedToReload = false;

	/** 网络断开时的view， 背景 */
	private View errorLayout = null;
	/**
	 * Offline banner, separate from errorLayout, which marks a failed page load.
	 */
	private View netErrorView = null;

	ProgressBar progressBar;
	Handler handler2 = new Handler();
	/**
	 * Retries the current page. handleScreenOff schedules it on handler2 and
	 * showQuickPasswordIfNeeded removes it.
	 */
	Runnable reloadRunnable = new Runnable() {
		@Override
		public final void run() {
			if (webView != null) {
				LogUtils.d2(TAG, "delay to reload.");
				webView.reload();
			}
		}
	};
	private FrameLayout slidablePanel;

	private WebChromeClient chromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
			// Progress above 80 counts as done and hides the bar. For example, 90 hides it, while
			// 50 sets the bar to 50.
			if (Integer.valueOf(progress) > 80)
				attachSlidr(false);
			else
				updateProgress(Integer.valueOf(progress));
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitleBarTitle(title);
		}

	};

	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shows the bar from 0 and arms the delayed reload, then sets the first visible step
			// of 5.
			attachSlidr(true);
			updateProgress(5);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			attachSlidr(false);
			setTitleBarTitle(view.getTitle());
			// Only has an effect when offline; it then replaces an empty title with the not-found
			// text.
			checkReloadTitle();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Sets the reconnect flag and shows the overlay, so a later reconnect reloads the
			// page.
			setErrorState(true);
			attachSlidr(false);
			// Replaces the WebView's built-in error page with an empty document, so only the app's
			// overlay is visible.
			webView.loadUrl("javascript:document.open();document.close();");
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

		// Compares the link's host with the host of url. TextUtils.equals counts two null hosts as
		// equal. For example, a link to host b while url has host a returns true and leaves the
		// app.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 同一站点的网页在当前页打开；其它站点交给系统浏览器，不带 crm_bridge
			if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(CRMBrowser.this.url).getHost())) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			// Same-host links load in this WebView, so the crm_bridge interface stays with that
			// host's pages.
			view.loadUrl(url);
			System.out.println("url = " + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

	};

	@Override
	protected int defaultUiId() {
		return R.raw.raw_jssdk;
	}

	/**
	 * Reads the intent URL, builds the WebView and then the layout, and starts the first load. An
	 * address that begins with "ftp" is never loaded; it shows the error overlay with the bar
	 * hidden.
	 */
	@Override
	protected void buildSelfContent() {
		super.buildSelfContent();
		context = this;
		ViewUtils.inject(this, this, true);

		if (getFrwContext() != null) {
			if (getFrwContext().getIntent() != null) {
				url = getFrwContext().getIntent()
						.getString(FrwIntent.FrwIntentType.intent_url);
			}
		}
		LogUtils.d2(TAG, "mUrl=" + url);
		
		notFoundTitle = context.getString(R.string.jssdk_error_page_not_found);
		// Must come before initViews, which adds webView to the layout and registers its scroll
		// callback.
		initWebView();

		initViews();
		// Sets the banner from connectivity at start. Later changes arrive through
		// networkSubscriber.
		setNetErrorVisible(CommonUtils.isNetworkConnected(context));
		if (url.startsWith("ftp")) {
			setErrorState(true);
			attachSlidr(false);
		} else {
			webView.loadUrl(url);
		}

	}

	
	/**
	 * Lets the page's bridge object close this activity through finishQrcode.
	 */
	private CRMJavaScriptListener jsListener = new CRMJavaScriptListener() {

		@Override
		public void finishQrcode() {
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		LogUtils.d2(TAG, "requestCode=" + requestCode
				+ ",resultCode=" + resultCode);
	}

	/**
	 * Connectivity events from the event hub. It is subscribed in onCreate and unsubscribed in
	 * onDestroy.
	 */
	private Subscribe<TplEventHub.OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {
		@Override
		public void onPublish(final TplEventHub.OnNetworkAction msg) {
			handleNetworkAction(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		networkSubscriber.subsribe(getApplicationContext());
	}

	/**
	 * The work is posted to the UI thread because it touches views. If the network is back and the
	 * last load failed, it reloads the page, or loads url if the WebView has no address, then
	 * clears the error. The banner is updated in every case.
	 */
	private void handleNetworkAction(final TplEventHub.OnNetworkAction msg) {
		LogUtils.d2(TAG, "mReconnectNeedToReload="
				+ reconnectNeedToReload + ",msg.isNetworkConnected="
				+ msg.isNetworkConnected + ",mSystemWebView="
				+ String.valueOf(webView));
		final boolean isNetworkConnected = msg.isNetworkConnected;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 网络从无到有时，刷新一把, 当不在错误页面时无效
				if (isNetworkConnected && reconnectNeedToReload
						&& webView != null) {
					String currentUrl = webView.getUrl();
					LogUtils.d2(TAG, "currentUrl=" + currentUrl);
					if (TextUtils.isEmpty(currentUrl)) {
						webView.loadUrl(url);
					} else {
						webView.reload();
					}
					setErrorState(false);
				}
				setNetErrorVisible(isNetworkConnected);
			}
		});
	}

	/**
	 * Does the same ftp check and load as the end of buildSelfContent.
	 */
	private void loadPage() {
		if (url.startsWith("ftp")) {
			setErrorState(true);
			attachSlidr(false);
		} else {
			webView.loadUrl(url);
		}
	}

	private void updateNetErrorState() {
		setNetErrorVisible(CommonUtils.isNetworkConnected(context));
	}

	/**
	 * Inflates the container into downContent and wires up the progress bar, error overlay, banner
	 * and its button. It places webView at index 0 of mainContainer, so the later children draw
	 * above it.
	 */
	@SuppressLint("InflateParams")
	private void initViews() {
		decorView = (ViewGroup) getWindow().getDecorView();
		slidablePanel = (FrameLayout) decorView.findViewById(R.id.slidable_panel);
		RelativeLayout crmContainer = (RelativeLayout) LayoutInflater.from(
				context).inflate(R.layout.widget_jssdk_container, null);
		RelativeLayout mainContainer = (RelativeLayout) crmContainer
				.findViewById(R.id.mainContainer);
		progressBar = (ProgressBar) crmContainer
				.findViewById(R.id.progressBar);
		errorLayout = crmContainer.findViewById(R.id.jssdk_error_layout);
		((FrameLayout) findViewById(R.id.downContent)).addView(crmContainer,
				new FrameLayout.LayoutParams(-1, -1));

		netErrorView = crmContainer.findViewById(R.id.netError);
		if (netErrorView != null) {
			View reloadLayout = netErrorView.findViewById(R.id.errorReload);
			if (reloadLayout != null) {
				reloadLayout.setOnClickListener(errorReloadListener);
			}
		}
		if (webView != null) {
			mainContainer.addView(webView, 0, new RelativeLayout.LayoutParams(
					-1, -1));
		}
		// set callback
		webView.setOnScrollChangedCallback(scrollCallback);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		notFoundTitle = context.getString(R.string.jssdk_error_page_not_found);
		// Builds the WebView with the extended user agent, JavaScript and DOM storage on, both
		// clients set, and the bridge object exposed as crm_bridge.
		webView = new SystemWebView(context);
		WebSettings settings = webView.getSettings();
		Context ctx = this.context;
		String baseUserAgent = settings.getUserAgentString();
		String mUA = buildUserAgent(ctx, baseUserAgent);
		settings.setUserAgentString(mUA);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		CRMJavaScriptObject jsInterface = new CRMJavaScriptObject(context,
				jsListener);
		webView.addJavascriptInterface(jsInterface, "crm_bridge");
	}


	@Override
	public void onResume() {
		super.onResume();
		// Forwards the resume to the WebView and gives it focus, so key input reaches the page.
		if (webView != null) {
			webView.onResume();
			webView.requestFocus();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	/**
	 * Stops network events, cancels any pending reload, then detaches and destroys the WebView
	 * before the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		networkSubscriber.unsubscribe();
		showQuickPasswordIfNeeded();

		ViewGroup parent = (ViewGroup) webView.getParent();
		if (parent != null) {
			parent.removeView(webView);
		}
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		LogUtils.d("debug_api",
				"Jssdk onKeyDown current url : " + webView.getUrl()
						+ webView.canGoBack());
		// Back steps through the WebView history first and clears the overlay. Only when there is
		// no history does the activity handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			setErrorState(false);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Publishes the same notifyToolbarTitle action as setTitleBarTitle. It does nothing when fc is
	 * null.
	 */
	private static void publishToolbarTitle(FrwContext fc, String newTitle) {
		if (fc != null) {
			TplEventHub.OnToolbarAction titleAction = new TplEventHub.OnToolbarAction(fc);
			titleAction.params = new FrwProp.Builder()
					.setTag(TplEventHub.CrmParamType.notifyToolbarTitle)
					.setString(TplEventHub.CrmParamType.newTitle, newTitle).build();
			titleAction.publish();
		}
	}

	/**
	 * Sends the title as an OnToolbarAction. An empty title or a missing framework context is
	 * ignored, so the previous title stays.
	 */
	public void setTitleBarTitle(final String newTitle) {
		if (TextUtils.isEmpty(newTitle)) {
			return;
		}
		FrwContext fc = getFrwContext();
		if (fc == null) {
			return;
		}
		TplEventHub.OnToolbarAction titleAction = new TplEventHub.OnToolbarAction(fc);
		titleAction.params = new FrwProp.Builder()
				.setTag(TplEventHub.CrmParamType.notifyToolbarTitle)
				.setString(TplEventHub.CrmParamType.newTitle, newTitle)
				.build();
		titleAction.publish();
	}

	/**
	 * Posting to the WebView reads the title after the work already queued there.
	 */
	public void checkReloadTitle() {
		if (CommonUtils.isNetworkConnected(this))
			return;

		webView.post(new Runnable() {
			@Override
			public void run() {
				String title = webView.getTitle();
				if (TextUtils.isEmpty(title)) {
					title = notFoundTitle;
				}
				setTitleBarTitle(title);
			}
		});
	}

	/**
	 * Runs on the UI thread because WebView callbacks call it. With true it shows the bar from 0
	 * and arms the reload; with false it hides the bar and cancels the reload. It does nothing if
	 * the bar was not found.
	 */
	private void attachSlidr(final boolean doAttach) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressBar != null) {
					if (doAttach) {// loading
						progressBar.setProgress(0);
						progressBar.setVisibility(View.VISIBLE);
						handleScreenOff();
					} else {
						progressBar.setVisibility(View.GONE);
						showQuickPasswordIfNeeded();
					}
				}
			}
		});
	}

	/**
	 * Applies only while the bar is visible and the value is not negative, and each applied update
	 * re-arms the reload.
	 */
	private void updateProgress(final int progress) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressBar != null && progress >= 0
						&& progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setProgress(progress);
					handleScreenOff();
				}
			}
		});
	}
	
	/**
	 * Updates the flag and the overlay together on the UI thread, so handleNetworkAction sees a
	 * flag that matches the screen.
	 */
	final void setErrorState(final boolean isError) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				reconnectNeedToReload = isError;
				setErrorLayoutVisible(isError);
			}
		});
	}
	
	/**
	 * The argument is connectivity, so true hides the banner.
	 */
	final void setNetErrorVisible(final boolean isConnected) {
		if (netErrorView != null) {
			netErrorView.setVisibility(isConnected ? View.GONE : View.VISIBLE);
		}
	}

	private void setErrorLayoutVisible(boolean show) {
		if (errorLayout != null) {
			errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The banner's button opens the settings screen through ActivityUtils; it does not reload the
	 * page.
	 */
	private View.OnClickListener errorReloadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int i = v.getId();
			if (i == R.id.errorReload) {
				ActivityUtils.gotoSettingUi(context);

			}
		}
	};

	/**
	 * Reads url from the intent again, the same way buildSelfContent does.
	 */
	private void handleScreenOn() {
		if (getFrwContext() != null) {
			if (getFrwContext().getIntent() != null) {
				url = getFrwContext().getIntent()
						.getString(FrwIntent.FrwIntentType.intent_url);
			}
		}
		LogUtils.d2(TAG, "mUrl=" + url);
	}

	/**
	 * Removes the queued reload before posting a new one, so at most one is pending and its 5 s
	 * delay restarts.
	 */
	private void handleScreenOff() {
		showQuickPasswordIfNeeded();
		handler2.postDelayed(reloadRunnable, reloadDelayMs);
	}
	
	final void showQuickPasswordIfNeeded() {
		handler2.removeCallbacks(reloadRunnable);
	}
	
	
	/**
	 * When t is within scrollSlop of zero, for example 0 to 10, the panel may take the touch for
	 * its slide gesture. Beyond that, say at 40, it is told not to intercept, so the page scrolls.
	 */
	private SystemWebView.OnScrollChangedCallback scrollCallback = new SystemWebView.OnScrollChangedCallback() {
		@Override
		public final void onScroll(final int l, final int t) {
			if (slidablePanel != null) {
				if (Math.abs(t) <= scrollSlop) {
					slidablePanel.requestDisallowInterceptTouchEvent(false);
				} else {
					slidablePanel.requestDisallowInterceptTouchEvent(true);
				}
			}
		}
	};

	/**
	 * Brand名称
	 */
	static final String mBrandName = "BaiduRuntimeCrm";
	/**
	 * Appends the brand name and app version to the default agent: base X with version 1.2 gives
	 * "X" plus a space and brand/1.2. With an empty base only the brand part remains. After the
	 * first call, the cached value is returned whatever arguments are passed.
	 */
	private String buildUserAgent(Context context, String baseUserAgent) {
		if (TextUtils.isEmpty(userAgent)) {
			userAgent = mBrandName + '/'
					+ CommonUtils.getVersionName(context);
			if (!TextUtils.isEmpty(baseUserAgent)) {
				userAgent = baseUserAgent + " " + userAgent;
			}
		}
		LogUtils.d2(TAG, "mUA=" + userAgent);
		return userAgent;
	}
	
}
