/*
 * Drives a customer search screen: typed keywords are debounced through a Handler, sent as paged
 * customer_search requests through the framework DataManager, and the returned ChildListInfo pages
 * are unpacked on an AsyncTask and appended to a RecyclerView adapter. Each request carries a
 * rising currentRequestId, and completion or error callbacks whose id is not the latest are
 * dropped, so stale responses never reach the list. Reaching the bottom fetches the next page
 * while totalCount exceeds the shown items. Global star and chat events and network events are
 * subscribed in onCreate, patch adapter rows or the error banner, and are unsubscribed in
 * onDestroy.
 */
package com.baidu.clouda.mobile.bundle.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.android.imbclient.entity.ChildListInfo;
import com.baidu.android.imbclient.mgr.ContactHelper;
import com.baidu.clouda.mobile.bundle.customer.adapter.CustomerSearchRecyclerAdapter;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollListener;
import com.baidu.clouda.mobile.bundle.order.listener.OnRecyclerViewScrollLocationListener;
import com.baidu.clouda.mobile.bundle.order.manager.BaseLinearLayoutManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.bundle.workbench.widget.LineItemDecoration;
import com.baidu.clouda.mobile.component.CptSearchBar;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.entity.SimpleCustomerEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.framework.FrwFragment;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.framework.FrwUtils;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.data.DataParam.DataParamType;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol.ZhiDaParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.template.CrmApplication;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.template.TplEventHub.CrmParamType;
import com.baidu.clouda.mobile.template.TplEventHub.OnGlobalAction;
import com.baidu.clouda.mobile.template.TplEventHub.OnNetworkAction;
import com.baidu.clouda.mobile.utils.ActivityUtils;
import com.baidu.clouda.mobile.utils.CommonUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.Subscribe;
import com.baidu.sumeru.sso.BaiduAppSSOJni;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 客户搜索页面。
 */
public class CustomerSearchFragment extends FrwFragment implements View.OnClickListener {

	@ViewInject(R.id.searchHeader)
	private CptSearchBar searchBar;

	@ViewInject(R.id.listContainer)
	private ViewGroup listContainer;
	@ViewInject(R.id.searchRecycler)
	private RecyclerView recyclerView;

	@ViewInject(R.id.searchEmptyLayout)
	private ViewGroup emptyLayout;
	@ViewInject(R.id.searchEmptyMsg)
	private TextView emptyMessage;

	@ViewInject(R.id.netError)
	private View netErrorView;

	/**
	 * Requested page size (ps); pageIndex is the 1-based page number (pn) sent with the next
	 * request and is reset to 1 for each new keyword.
	 */
	private static final int PAGE_SIZE = 15;
	private int pageIndex = 1;
	/**
	 * Total hit count reported by the server, written by ShowResultTask; paging continues only
	 * while it exceeds the adapter's item count.
	 */
	int totalCount = 0;

	/**
	 * What-code of the debounce message, also used as the starting request id, so ids issued here
	 * start above it and lower ids are rejected in the load callbacks.
	 */
	private static final int MSG_SEARCH = 0x100;
	private static final int SEARCH_DELAY_MS = 300;

	private String searchKeyword;
	/**
	 * Id of the newest request; bumping it on each load or on a cleared keyword makes any reply
	 * still in flight mismatch and be ignored. Example: keyword "a" sends id 257, typing "ab"
	 * sends 258, so a late reply for 257 is dropped.
	 */
	private int currentRequestId = MSG_SEARCH;

	private int highlightColor;
	private String emptyFormat;
	CustomerSearchRecyclerAdapter adapter;

	private SimpleZhiDaEntity zhiDaEntity;

	/**
	 * Bound to the looper of the thread that creates the fragment, so applyKeyword runs there
	 * after the debounce delay.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEARCH:
				applyKeyword((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 进行查询操作，并展示结果。
	 * 
	 * @param keyword 查询关键字符串
	 */
	private void applyKeyword(String keyword) {
		searchKeyword = keyword;
		// A new keyword always restarts paging from the first page.
		pageIndex = 1;

		if (null != adapter) {
			adapter.setKeyword(searchKeyword);
		}
		// An empty or null keyword (the clear action sends null) issues no request; incrementing
		// the id discards any reply still pending, and both the list and the empty hint are
		// hidden.
		if (TextUtils.isEmpty(searchKeyword)) {
			currentRequestId++;
			showEmptyView(false);
			showListContainer(false);
		} else {
			loadSearchPage();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void buildSelfContent() {
		Context context = getContext();
		// The view is inflated without a parent and then injected; the injected fields and the
		// resources read next must exist before bindSearchBar and initRecyclerView use them.
		mFragmentView = LayoutInflater.from(context).inflate(R.layout.fragment_customer_search, null);
		ViewUtils.inject(this, mFragmentView);

		highlightColor = context.getResources().getColor(R.color.customer_search_highlight_color);
		emptyFormat = context.getString(R.string.customer_search_empty_format);
		zhiDaEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
		// Sets the error banner from the current connection state before any network event
		// arrives.
		showNetworkError(CrmApplication.isNetworkConnected());

		bindSearchBar();
		initRecyclerView();
	}

	/**
	 * 绑定搜索框事件。
	 */
	private void bindSearchBar() {
		if (null != searchBar) {
			View searchItemLayout = searchBar.findViewById(R.id.search_bar_search_item_area);
			View customerSearchLayout = searchBar.findViewById(R.id.customer_search_area);
			// Swaps the bar's generic search area for the customer-search area, only when both
			// views exist.
			if (null != searchItemLayout && null != customerSearchLayout) {
				searchItemLayout.setVisibility(View.GONE);
				customerSearchLayout.setVisibility(View.VISIBLE);
			}

			searchBar.setOnSearchBarListener(searchBarListener);
		}
	}

	/**
	 * Debounce: a pending message with the same what is removed before the new one is queued, so
	 * with a 300 ms delay only the last keystroke in a burst reaches applyKeyword; a delay of zero
	 * posts it at once.
	 */
	private void sendSearchMessage(Message msg, long delay) {
		handler.removeMessages(msg.what);
		if (delay > 0) {
			handler.sendMessageDelayed(msg, delay);
		} else {
			handler.sendMessage(msg);
		}
	}

	/**
	 * 初始化结果列表。
	 */
	private void initRecyclerView() {
		if (recyclerView != null) {
			Context context = getContext();

			BaseLinearLayoutManager layoutManager = new BaseLinearLayoutManager(getContext());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			// The scroll-location listener drives paging at the bottom; the scroll listener hides
			// the keyboard while the list moves.
			layoutManager.setOnRecyclerViewScrollLocationListener(recyclerView, scrollLocationListener);
			layoutManager.getRecyclerViewScrollManager().addScrollListener(recyclerView, scrollListener);
			recyclerView.setLayoutManager(layoutManager);

			LineItemDecoration lineItemDecoration = new LineItemDecoration(context, LinearLayoutManager.VERTICAL);
			recyclerView.addItemDecoration(lineItemDecoration);
			// The adapter starts with no data; rows are added later through appendData, and its
			// item clicks route back to onClick.
			adapter = new CustomerSearchRecyclerAdapter(context, null);
			recyclerView.setAdapter(adapter);

			adapter.setOnClickListener(this);
		}
	}

	/**
	 * RecyclerView滑动停止后的监听器。
	 */
	private OnRecyclerViewScrollLocationListener scrollLocationListener = new OnRecyclerViewScrollLocationListener() {
		@Override
		public void onTopWhenScrollIdle(RecyclerView recyclerView) {
			LogUtils.d1("");
		}

		@Override
		public void onBottomWhenScrollIdle(RecyclerView recyclerView) {
			int itemCount = null != adapter ? adapter.getItemCount() : 0;
			LogUtils.d1("mPageIndex=" + pageIndex + ",mTotalNum=" + totalCount + ",itemCount=" + itemCount);
			// Loads the next page only when the server reports more rows than are shown and no
			// progress row is present, which stops repeat loads while one is pending. Example:
			// total 40 with 15 rows shown raises pageIndex to 2 and requests it.
			if (null != adapter && totalCount > adapter.getItemCount() && !adapter.hasProgressEntity()) {
				pageIndex++;

				loadSearchPage();
			}
		}
	};

	/**
	 * RecyclerView滑动状态监听器。
	 */
	private OnRecyclerViewScrollListener scrollListener = new OnRecyclerViewScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			LogUtils.d1("dx=" + dx + ",dy=" + dy);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			LogUtils.d1("newState=" + newState);
			switch (newState) {
			case RecyclerView.SCROLL_STATE_DRAGGING:// 被拖拽
			case RecyclerView.SCROLL_STATE_SETTLING:// 惯性滑动
				// The keyboard is dismissed only when the list holds more than one item while it
				// is dragged or flinging.
				if (adapter.getItemCount() > 1) {
					searchBar.hideKeyboard();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 异步线程解析结果列表并填充到结果列表中显示。
	 * 
	 */
	final class ShowResultTask extends AsyncTask<ChildListInfo, Integer, List<ZhiDaEntity>> {
		@Override
		protected List<ZhiDaEntity> doInBackground(ChildListInfo... testChildListInfos) {
			List<ZhiDaEntity> value = null;
			try {
				ChildListInfo childListInfo = null != testChildListInfos && testChildListInfos.length > 0 ? testChildListInfos[0] : null;
				if (null != childListInfo) {
					totalCount = CommonUtils.parseInt(childListInfo.total, 0);
					value = new ArrayList<ZhiDaEntity>();
					value.addAll(Arrays.asList(childListInfo.customerList));
				}
			} catch (Exception e) {
				LogUtils.e1("e=" + e);
			}
			return value;
		}

		@Override
		protected void onPostExecute(List<ZhiDaEntity> value) {
			LogUtils.v1("value=" + value + "," + (null != value ? value.size() : 0));

			/** 填充列表 */
			if (null != adapter && null != value && value.size() > 0) {
				adapter.appendData(value);
			}
			showListContainer(true);
			updateEmptyView();
		}
	}

	/**
	 * 控制列表容器展示或隐藏。
	 * 
	 * @param show true展示，反之隐藏
	 */
	private void showListContainer(boolean show) {
		if (null != listContainer) {
			listContainer.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 控制空视图展示或隐藏。
	 * 
	 * @param show true展示，反之隐藏
	 */
	private void showEmptyView(boolean show) {
		if (null != emptyLayout) {
			emptyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
			// The hint text is only rebuilt when a format string exists; it is filled with the
			// keyword when shown, otherwise cleared.
			if (null != emptyMessage && !TextUtils.isEmpty(emptyFormat)) {
				if (show && !TextUtils.isEmpty(searchKeyword)) {
					String message = String.format(emptyFormat, searchKeyword);
					// The quote character and the index of the last character are passed to
					// CommonUtils.buildSpannableString to colour part of the formatted message
					// with highlightColor.
					CharSequence spanStrCus = CommonUtils.buildSpannableString(highlightColor, message, "\"", message.length() - 1);
					emptyMessage.setText(spanStrCus);
				} else {
					emptyMessage.setText("");
				}
			}
		}
	}

	/**
	 * 查询客户搜索结果。
	 */
	private void loadSearchPage() {
		SimpleZhiDaEntity zhidaEntity = this.zhiDaEntity;
		Context context = getContext();

		/** 获取ZhiDa应用的appId */
		String zhida_appId = String.valueOf(ContactHelper.getZhiDaAppid(context));
		// Without an app id or keyword nothing is requested and only the progress row is removed.
		if (!TextUtils.isEmpty(zhida_appId) && !TextUtils.isEmpty(searchKeyword)) {
			currentRequestId += 1;
			// Builds a single-object customer_search request with app id, page size, page number
			// and keyword, parsed into ChildListInfo and reported to loadDataListener under the
			// new id.
			DataParam param = new DataParam.Builder().setInt(DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.customer_search)
					.setBoolean(DataParamType.dpt_is_array, false).setString(ZhiDaParam.app_id, zhida_appId).setInt(ZhiDaParam.ps, PAGE_SIZE)
					.setInt(ZhiDaParam.pn, pageIndex).setString(ZhiDaParam.keyword, searchKeyword).setClass(ChildListInfo.class)
					.setOnLoadDataListener(loadDataListener).build();
			// BaiduAppSSOJni.appendHashParam adds to the parameters before the request is sent.
			BaiduAppSSOJni.appendHashParam(context, param);
			LogUtils.d1("mCurrentId=" + currentRequestId);
			getFrwContext().getDataManager().loadData(currentRequestId, param, 2);

			showListContainer(true);
			showEmptyView(false);
			if (null != adapter) {
				// A progress row is added, passing true only for the first page, and the list
				// scrolls to its end so the row is visible.
				adapter.addProgressEntity(pageIndex > 1 ? false : true);
				recyclerView.smoothScrollToPosition(adapter.getItemCount());
			}
		} else {
			removeProgressEntity();
		}
	}

	private void removeProgressEntity() {
		if (null != adapter) {
			adapter.removeProgressEntity(true);
		}
	}

	private void updateEmptyView() {
		if (null != adapter) {
			// The empty hint is shown exactly when the adapter holds no items.
			showEmptyView(adapter.getItemCount() <= 0);
		}
	}

	/**
	 * Issues the same request as loadSearchPage for the current keyword and pageIndex, under a new
	 * request id.
	 */
	private void searchAgain() {
		Context context = getContext();

		/** 获取ZhiDa应用的appId */
		String zhida_appId = String.valueOf(ContactHelper.getZhiDaAppid(context));
		if (!TextUtils.isEmpty(zhida_appId) && !TextUtils.isEmpty(searchKeyword)) {
			currentRequestId += 1;
			DataParam param = new DataParam.Builder().setInt(DataParamType.dpt_type, ZhiDaProtocol.ZhiDaType.customer_search)
					.setBoolean(DataParamType.dpt_is_array, false).setString(ZhiDaParam.app_id, zhida_appId).setInt(ZhiDaParam.ps, PAGE_SIZE)
					.setInt(ZhiDaParam.pn, pageIndex).setString(ZhiDaParam.keyword, searchKeyword).setClass(ChildListInfo.class)
					.setOnLoadDataListener(loadDataListener).build();
			BaiduAppSSOJni.appendHashParam(context, param);
			LogUtils.d1("mCurrentId=" + currentRequestId);
			getFrwContext().getDataManager().loadData(currentRequestId, param, 2);

			showListContainer(true);
			showEmptyView(false);
			if (null != adapter) {
				adapter.addProgressEntity(pageIndex > 1 ? false : true);
				recyclerView.smoothScrollToPosition(adapter.getItemCount());
			}
		} else {
			removeProgressEntity();
		}
	}

	/**
	 * DataManager获取远程数据监听器
	 */
	private DataManager.OnLoadDataListener loadDataListener = new DataManager.OnLoadDataListener() {
		@Override
		public void onLoadDataComplete(int currentId, List<?> datas) {
			LogUtils.d1("currentId=" + currentId + ",mCurrentId=" + currentRequestId);
			// Drops replies from other senders (id below MSG_SEARCH) and from superseded requests.
			if (currentId < MSG_SEARCH || currentId != currentRequestId) {
				return;
			}
			removeProgressEntity();
			// A usable reply is a list of exactly one ChildListInfo; the progress row is removed
			// in every accepted case.
			if (null != datas && datas.size() == 1) {
				ChildListInfo line = (ChildListInfo) datas.get(0);

				// Error payloads go to ZhiDaHelper.checkUserValid and leave the list as it is;
				// good ones are unpacked by ShowResultTask. Either way a reply arrived, so the
				// error banner is hidden.
				if (ZhiDaProtocol.isErrorResponse(line)) {
					ZhiDaHelper.checkUserValid(getContext(), line);
					LogUtils.d1("debug_api", "error_code=" + line.errorCode + ",error_msg=" + line.errorMsg + ",id=" + currentId);
					updateEmptyView();
				} else {
					loadCustomerPage(line);
				}
				showNetworkError(true);
			}
		}

		@Override
		public void onLoadDataError(int currentId, DataManager.DataError dataError) {
			LogUtils.d1("currentId=" + currentId + ",mCurrentId=" + currentRequestId);
			if (currentId >= MSG_SEARCH && currentId == currentRequestId) {
				// Steps pageIndex back so the next bottom scroll asks for the failed page again;
				// page 1 is never decremented.
				if (pageIndex > 1) {
					pageIndex--;
				}
				removeProgressEntity();
				updateEmptyView();
			}

			// Logged for every error, including ignored stale ones.
			LogUtils.d1("id=" + currentId + ",dataError=" + dataError.toString());
		}
	};

	private void loadCustomerPage(ChildListInfo line) {
		new ShowResultTask().execute(line);
	}

	@Override
	@OnClick({ R.id.errorReload })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.errorReload:
			// Reload opens a settings screen through ActivityUtils rather than retrying the
			// search.
			ActivityUtils.gotoSettingUi(getContext());
			break;

		default:
			onCustomerItemClick(v);
			break;
		}
	}

	/**
	 * 用户点击客户项事件处理。
	 * 
	 * @param view 当前被点击项
	 */
	private void onCustomerItemClick(View view) {
		Context context = getContext();
		Object tag = view.getTag();
		// Rows carry their ChildListInfo.CustomerEntity as the view tag; views with any other tag
		// are ignored.
		if (null != tag && tag instanceof ChildListInfo.CustomerEntity) {
			ChildListInfo.CustomerEntity info = (ChildListInfo.CustomerEntity) tag;
			// Merges the adapter's stored entity for the row's appId, uk and uid with the tag into
			// a SimpleCustomerEntity, which is passed as extra_data to the customer detail screen.
			SimpleCustomerEntity customerEntity = SimpleCustomerEntity.fromCustomerEntity(adapter.getCustomerEntity(info.appId, info.uk, info.uid), info);

			if (null != customerEntity) {
				Intent intent = new Intent();
				intent.putExtra("extra_data", customerEntity);
				ActivityUtils.startSlidrActivity(context, ActivityUtils.FrwBusType.raw_slidr_customer_detail, null, intent);
			}
		}
	}

	/**
	 * 搜索框内容变化监听器。
	 */
	private CptSearchBar.OnSearchBarListener searchBarListener = new CptSearchBar.OnSearchBarListener() {
		@Override
		public void onKeywordChanged(String charSequence) {
			LogUtils.d1("keyword=" + charSequence);

			// Each change is queued 300 ms ahead, replacing any pending one.
			Message msg = Message.obtain(handler, MSG_SEARCH, charSequence);
			sendSearchMessage(msg, SEARCH_DELAY_MS);
		}

		@Override
		public void onQueryTextSubmit(String url) {
		}

		@Override
		public void onEmptyTextCallback() {
		}

		@Override
		public void onClearKeyword() {
			// Clearing runs a search with a null keyword immediately, which hides the results.
			Message msg = Message.obtain(handler, MSG_SEARCH, null);
			sendSearchMessage(msg, 0);
		}

		@Override
		public void onCancelSearch() {
			LogUtils.d1("");
			// Cancel leaves the screen through the activity's back handling.
			getActivity().onBackPressed();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 监听全局事件 */
		globalActionSubscriber.subsribe(getContext().getApplicationContext());

		/** 监听网络事件 */
		networkSubscriber.subsribe(getContext().getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		/** 移除消息 */
		handler.removeMessages(MSG_SEARCH);

		adapter.releaseGifView();
		/** 取消订阅全局广播 */
		globalActionSubscriber.unsubscribe();

		/** 取消订阅网络广播 */
		networkSubscriber.unsubscribe();
	}

	/**
	 * 订阅全局广播事件。
	 */
	private final Subscribe<OnGlobalAction> globalActionSubscriber = new Subscribe<TplEventHub.OnGlobalAction>() {

		@Override
		public void onPublish(TplEventHub.OnGlobalAction globalAction) {
			handleGlobalAction(globalAction);
		}
	};

	/**
	 * 处理全局事件。
	 * 
	 * @param globalAction 全局事件
	 */
	private void handleGlobalAction(OnGlobalAction globalAction) {
		if (null != globalAction.params) {
			// The event tag string is mapped to a CrmParamType; unknown tags give null and are
			// ignored, as are types other than star and chat changes.
			TplEventHub.CrmParamType type = FrwUtils.convertStringToEnum(TplEventHub.CrmParamType.class, globalAction.params.getTag());
			if (null != type) {
				switch (type) {
				case notifyStarChanged:
					updateStarState(globalAction.params);
					break;
				case notifyChatCheckChanged:
					updateChatState(globalAction.params);
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * 更新重点标记。
	 * 
	 * @param params 事件参数
	 */
	private void updateStarState(FrwProp params) {
		if (null != params) {
			String zhida_appId = params.getString(CrmParamType.zhidaAppId);
			String imId = params.getString(CrmParamType.imId);
			String keyCustomerId = params.getString(CrmParamType.uid);
			boolean starFlag = params.getBoolean(CrmParamType.starFlag, false);
			LogUtils.d1("appId=" + zhida_appId + ",imId=" + imId + ",uid=" + keyCustomerId + ",starFlag=" + starFlag);
			// Rows are matched by app id, IM id and uid; events without a uid are skipped.
			if (null != adapter && !TextUtils.isEmpty(keyCustomerId)) {
				adapter.setStarFlag(zhida_appId, imId, keyCustomerId, starFlag);
			}
		}
	}

	/**
	 * 更新会话标记。
	 * 
	 * @param params 事件参数
	 */
	private void updateChatState(FrwProp params) {
		if (null != params) {
			String zhida_appId = params.getString(CrmParamType.zhidaAppId);
			String imId = params.getString(CrmParamType.imId);
			String keyCustomerId = params.getString(CrmParamType.uid);
			boolean chatFlag = params.getBoolean(CrmParamType.chatFlag, false);
			String date = params.getString(CrmParamType.chatDate);
			LogUtils.d1("appId=" + zhida_appId + ",imId=" + imId + ",uid=" + keyCustomerId + ",chatFlag=" + chatFlag + ",chatDate=" + date);
			// Same matching as the star update, also passing the chat date to the adapter.
			if (null != adapter && !TextUtils.isEmpty(keyCustomerId)) {
				adapter.setChatFlag(zhida_appId, imId, keyCustomerId, chatFlag, date);
			}
		}
	}

	/**
	 * 订阅网络事件。
	 */
	private final Subscribe<OnNetworkAction> networkSubscriber = new Subscribe<TplEventHub.OnNetworkAction>() {

		@Override
		public void onPublish(TplEventHub.OnNetworkAction networkAction) {
			handleNetworkAction(networkAction);
		}
	};

	/**
	 * 处理网络事件。
	 * 
	 * @param networkAction 网络事件
	 */
	private void handleNetworkAction(OnNetworkAction networkAction) {
		LogUtils.d1("isNetworkConnected=" + networkAction.isNetworkConnected);
		// Hides the error banner while connected and shows it when the connection drops.
		showNetworkError(networkAction.isNetworkConnected);

	}

	private void showNetworkError(boolean networkConnected) {
		if (null != netErrorView) {
			netErrorView.setVisibility(networkConnected ? View.GONE : View.VISIBLE);
		}
	}

}
