/*
 * Decides where the app goes after login. It first asks the server for an account's release
 * status, and only when that status equals ZhiDaSwitchHelper.NOT_RELEASE_STATUS does it request
 * the first page of ZhiDa entries. One shared listener receives both replies and tells them apart
 * by request id, so the status code chosen at the start fixes which list code follows. The list is
 * reduced on an io thread into simpleZhiDaList, currentEntity and switchToWorkbench. The caller is
 * then told on the main thread, and switchToNextActivity passes those fields to ZhiDaSwitchHelper.
 */
package com.baidu.clouda.mobile.template;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.entity.ReleaseStatusEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaEntity;
import com.baidu.clouda.mobile.entity.SimpleZhiDaList;
import com.baidu.clouda.mobile.login.ILoginChannel;
import com.baidu.clouda.mobile.login.LoginConstants;
import com.baidu.clouda.mobile.login.LoginImpl;
import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.manager.data.DataManager;
import com.baidu.clouda.mobile.manager.data.DataParam;
import com.baidu.clouda.mobile.manager.protocol.zhida.ZhiDaProtocol;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaAtSiteList;
import com.baidu.clouda.mobile.manager.protocol.zhida.entity.ZhiDaEntity;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.StatUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class ZhiDaSwitchAgent {

	public interface ILoadDataCallback {
		
		void onLoadDataDone();
	}

	/**
	 * These are request ids routed by the shared listener. The two STATUS codes pick which list
	 * code follows, and of the two LIST codes only FIRST notifies the callback when it completes.
	 */
	private final static int CODE_LIST_FIRST = 257;
	private final static int CODE_LIST_SECOND = 258;
	private final static int CODE_STATUS_CALLBACK = 259;
	private final static int CODE_STATUS_SILENT = 260;
	
	/**
	 * Set when the status is empty or is anything other than NOT_RELEASE_STATUS. switchToAction
	 * then opens the list screen whatever switchToWorkbench says.
	 */
	private boolean isReleaseStatus = false;
	/**
	 * Only ever set to true here, so after one failure switchToNextActivity reports an error for
	 * the rest of this instance's life.
	 */
	private boolean loadDataError = false;
	
	boolean switchToWorkbench = true;
	SimpleZhiDaList simpleZhiDaList;
	SimpleZhiDaEntity currentEntity;
	
	private boolean isAgenting = false;
	private boolean loadingReleaseStatus = false;
	boolean loadingZhiDaList = false;

	private Context appContext;
	Context context;
	private DataManager dataManager;

	ILoadDataCallback callback;

	public ZhiDaSwitchAgent(Context context, ILoadDataCallback callback) {
		this.context = context;
		this.appContext = this.context.getApplicationContext();
		dataManager = DataManager.newInstance(context);
		this.callback = callback;
	}

	public boolean isStillAgent() {
		return isAgenting;
	}

	public boolean needToWait() {
		// True while the status request is outstanding, or while a started agent still waits for
		// its list; silent runs set isAgenting too.
		return (isAgenting && loadingZhiDaList) || loadingReleaseStatus;
	}

	public boolean isLoadingZhiDaList() {
		return loadingZhiDaList;
	}

	public void doAgentForStart() {
		// Starts only for a logged-in user who did not come through silent share login and has no
		// lock pattern. Otherwise nothing is requested, no callback comes and needToWait stays
		// false.
		boolean enable = CrmApplication.getInstance().getLockPatternUtils().isLockEnabled();
		if (LoginManager.getInstance().isLogin() && !LoginConstants.getSilentShareLogin() && !enable) {
			isAgenting = true;
			ILoginChannel.AccountInfo simpleAccountInfo = LoginImpl.getSimpleAccountInfo();
			LoginConstants.setSlientShareLogin(false);
			StatUtils.insertStartTime(appContext);
			loadReleaseStatus(simpleAccountInfo, CODE_STATUS_CALLBACK);
		}
	}

	public void doAgentForAccount(final ILoginChannel.AccountInfo account) {
		if (account != null) {
			isAgenting = true;
			LoginConstants.setSlientShareLogin(false);
			loadReleaseStatus(account, CODE_STATUS_CALLBACK);
		}
	}

	/**
	 * Uses the silent status code, so the run continues with CODE_LIST_SECOND and never calls the
	 * callback, not even on error; only the fields are updated.
	 */
	public void doAgentNotCallBack(final ILoginChannel.AccountInfo account) {
		if (account != null) {
			isAgenting = true;
			LoginConstants.setSlientShareLogin(false);
			loadReleaseStatus(account, CODE_STATUS_SILENT);
		}
	}

	private void startAgentWithoutCallback(final ILoginChannel.AccountInfo account) {
		LoginConstants.setSlientShareLogin(false);
		StatUtils.insertStartTime(appContext);
		loadReleaseStatus(account, CODE_STATUS_CALLBACK);
	}

	private void loadReleaseStatus(final ILoginChannel.AccountInfo account, int code) {
		// Returns before loadingReleaseStatus is raised, so with no uid the agent remains in
		// isAgenting while needToWait reports false and no callback arrives.
		if (dataManager == null || account == null || TextUtils.isEmpty(account.uid)) {
			return;
		}
		DataParam releaseStatusDataParam = ZhiDaHelper.buildReleaseStatus(context, account.uid, mDataListener);
		loadingReleaseStatus = true;
		dataManager.loadData(code, releaseStatusDataParam, 2);
	}

	private void loadZhiDaList(final int code) {
		if (dataManager == null) {
			return;
		}
		loadingZhiDaList = true;
		DataParam dataParam = ZhiDaHelper.buildZhiDalistDataParam(context, mDataListener,
				1, 20, null);

		dataManager.loadData(code, dataParam, 2);
	}

	// ---------------------------------------------------------------------------------------------------------
	// defalut msg callback
	private DataManager.OnLoadDataListener mDataListener = new DataManager.OnLoadDataListener() {
		@Override
		public void onLoadDataComplete(final int id, final List<?> dataList) {
			// A first element that is an error response is checked with checkUserValid; if that
			// reports invalid, the response is dropped without clearing loading flags or
			// notifying.
			try {
				if (dataList != null && dataList.size() > 0) {
					Object object = dataList.get(0);
					if (object != null && ZhiDaProtocol.isErrorResponse((ZhiDaEntity) object)) {
						boolean valid = ZhiDaHelper.checkUserValid(context, (ZhiDaEntity) object);
						if (!valid) {
							return;
						}
					}
				}

				switch (id) {
				case CODE_LIST_FIRST:
				case CODE_LIST_SECOND:
					processDataInBackground(id, dataList);

					break;
				case CODE_STATUS_CALLBACK:
				case CODE_STATUS_SILENT:
					handleReleaseStatus(dataList, id);
					break;
				}
			} catch (Exception e) {
				// A failed cast, an empty status list or a non-numeric status lands here. It is
				// marked as a load error; only the callback codes notify.
				LogUtils.e1("e=" + e);
				markLoadError(id);
			}
		}

		@Override
		public void onLoadDataError(int dataId, DataManager.DataError dataError) {
			LogUtils.d1("id=" + dataId + ",dataError=" + dataError.toString());
			markLoadError(dataId);
		}
	};

	// 标记加载失败，并按请求类型通知回调
	private void markLoadError(int dataId) {
		// Clearing both loading flags lets needToWait turn false, and the false workbench flag
		// routes to the list screen.
		switchToWorkbench = false;
		loadingReleaseStatus = false;
		loadingZhiDaList = false;
		loadDataError = true;
		notifyDoneIfNeeded(dataId);
	}

	/**
	 * Only the ids of a callback run notify; CODE_STATUS_SILENT and CODE_LIST_SECOND end quietly.
	 */
	private void notifyDoneIfNeeded(int dataId) {
		switch (dataId) {
		case CODE_STATUS_CALLBACK:
		case CODE_LIST_FIRST:
			notifyLoadDone();
			break;
		}
	}

	private void notifyLoadDone() {
		if (callback != null) {
			callback.onLoadDataDone();
		}
	}

	private void handleReleaseStatus(final List<?> dataList, final int id) {
		// Cleared first so needToWait drops even if the parsing below throws.
		loadingReleaseStatus = false;
		ReleaseStatusEntity releaseStatusEntity = (ReleaseStatusEntity) dataList.get(0);
		if (releaseStatusEntity == null || TextUtils.isEmpty(releaseStatusEntity.releaseStatus)) {
			isReleaseStatus = true;
			markLoadError(id);
		} else {
			// 线上
			if (Integer.parseInt(releaseStatusEntity.releaseStatus) == ZhiDaSwitchHelper.NOT_RELEASE_STATUS) {
				switch (id) {
				case CODE_STATUS_CALLBACK:
					loadZhiDaList(CODE_LIST_FIRST);
					break;
				case CODE_STATUS_SILENT:
					loadZhiDaList(CODE_LIST_SECOND);
					break;
				}
			} else {
				isReleaseStatus = true;
				markLoadError(id);
			}
		}
	}

	/**
	 * handleZhiDaList runs on an io thread; onCompleted hands the result back to the main thread
	 * before the callback.
	 */
	private void processDataInBackground(final int dataId, final List<?> monitorList) {
		// just emits one item, so onNext runs handleZhiDaList once on an io thread; rx then calls
		// onCompleted, or onError if it threw.
		Observable.just("dbCreate").subscribeOn(Schedulers.io()).subscribe(new Subscriber<Object>() {

			@Override
			public void onCompleted() {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						loadingZhiDaList = false;
						if (callback != null && dataId == CODE_LIST_FIRST) {
							callback.onLoadDataDone();
						}
					}
				});
			}

			@Override
			public void onError(Throwable e) {
				// If handleZhiDaList throws, it is marked as a load error on the main thread.
				LogUtils.d1("rx process error" + e.getMessage());
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						markLoadError(dataId);
					}
				});
			}

			@Override
			public void onNext(Object t) {
				handleList();
			}

			private void handleList() {
				handleZhiDaList(monitorList);
			}
		});
	}

	private void handleZhiDaList(List<?> monitorList_) {
		ZhiDaSwitchHelper.makeSureDbCreate(context);
		// A list that does not hold exactly one element leaves the previous result fields
		// untouched, though the tables have already been ensured.
		if (monitorList_ == null || monitorList_.size() != 1) {
			return;
		}

		ZhiDaAtSiteList zhiDaAtSiteList = (ZhiDaAtSiteList) monitorList_.get(0);
		if (ZhiDaProtocol.isErrorResponse(zhiDaAtSiteList)) {
			// 严重错误
			simpleZhiDaList = ZhiDaHelper.findSimpleZhiDaList(context);
		} else {
			simpleZhiDaList = ZhiDaHelper.getSimpleZhiDaList(zhiDaAtSiteList);
		}

		currentEntity = ZhiDaHelper.getCurrentZhiDaEntity(context);
		// 各种实体的处理
		if (simpleZhiDaList == null || simpleZhiDaList.total == 0) {
			switchToWorkbench = false;
		} else {
			// 有内容
			if (currentEntity == null || (!simpleZhiDaList.hasMoreData() && !simpleZhiDaList.contains(currentEntity))) {
				switchToWorkbench = simpleZhiDaList.total == 1;
				if (switchToWorkbench) {
					currentEntity = ZhiDaSwitchHelper.parseZhiDaEntity(context, simpleZhiDaList);
				}
			} else {
				// currentEntity存在，从新的列表中找出来
				SimpleZhiDaEntity newEntity = simpleZhiDaList.findEntity(currentEntity);
				// When no match is found, the old entity is kept and the workbench is still
				// chosen.
				if (newEntity != null) {
					currentEntity = newEntity;
					ZhiDaSwitchHelper.saveZhiDaEntity(context, newEntity);
				}
				switchToWorkbench = true;
			}
		}
		LogUtils.v1(new StringBuilder().append("mSwitchToWorkbench=").append(switchToWorkbench)
				.append(",mSimpleZhiDaList=").append(simpleZhiDaList != null ? simpleZhiDaList.total : 0).toString());
		ZhiDaHelper.saveSimpleZhiDaList(context, simpleZhiDaList);
	}

	@Override
	public String toString() {
		return "ZhiDaSwitchAgent [mIsAgenting=" + isAgenting + ", isLoadingZhiDaList=" + loadingZhiDaList + "]";
	}

	public void switchToNextActivity() {
		LogUtils.v("debug_api", "mSwitchToWorkbench=" + switchToWorkbench + " ,mIsReleaseStatus=" + isReleaseStatus
				+ " ,isLoadingZhiDaList=" + loadingZhiDaList + " ,mLoadDataError=" + loadDataError);
		// Uses whatever the last finished run left; called earlier, it sees the initial values,
		// such as switchToWorkbench true and no list.
		ZhiDaSwitchHelper.switchToAction(loadDataError, isReleaseStatus, switchToWorkbench, simpleZhiDaList, currentEntity, context);
	}
}
