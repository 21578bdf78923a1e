/*
 * Asks for confirmation, then on a background task clears image, cache and download files, chat
 * records and IM notifications while a progress bar runs. The bar is shown before the work and
 * hidden after it, and while it is visible back presses are swallowed so the dialog stays open
 * mid-clear. The result is true only when every step finishes without an exception. It decides the
 * success or failure toast and whether a cache-cleared event is published, and the dialog then
 * closes through the activity's back handling.
 */
package com.baidu.clouda.mobile.bundle.personal.dialog;

import android.view.View;

import com.baidu.android.imbclient.mgr.MsgNotifyManager;
import com.baidu.clouda.mobile.bundle.workbench.ZhiDaHelper;
import com.baidu.clouda.mobile.crm.R;
import com.baidu.clouda.mobile.framework.FrwProp;
import com.baidu.clouda.mobile.template.TplDialogFragment;
import com.baidu.clouda.mobile.template.TplEventHub;
import com.baidu.clouda.mobile.utils.FileUtils;
import com.baidu.clouda.mobile.utils.ImageHelper;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.ToastUtils;
import com.litesuits.android.async.SimpleTask;

public class ClearCacheFragment extends TplDialogFragment {

	@Override
	protected void buildSelfContent() {
		super.buildSelfContent();
		setHintTitle(R.string.clear_cache_title_text);
		setHintContent(R.string.clear_cache_content_text);
	}

	@Override
	public boolean onBackPressed(FrwProp srcProp) {
		if (isProgressBarShowing()) {
			return true;
		} else {
			return super.onBackPressed(srcProp);
		}
	}

	@Override
	protected void onButtonOkClick() {
		new SimpleTask() {

			@Override
			protected void onPreExecute() {
				setProgressBarVisibility(View.VISIBLE);
				startProgressBar();
			}

			@Override
			protected Object doInBackground() {
				// Stays false if any step throws, which the post step turns into the failure
				// toast.
				Boolean result = false;
				
				try {
					long startAt = System.currentTimeMillis();
					
					// Clear images file cache
					ImageHelper.getImageLoader().clearDiscCache(); 

					// clear cache dir.
					FileUtils.clearCachePath();
					
					// clear download dir.
					FileUtils.clearDownloadPath();

					// clear chat record in crm
					ZhiDaHelper.publishSimpleGlobalAction(getContext(), TplEventHub.CrmParamType.notifyClearChatRecord);
					
					//clear notification in imsdk 
					MsgNotifyManager.getInstance(getContext()).cancelNotification();
					
					// keep the progress visible for at least two seconds
					long expend = System.currentTimeMillis() - startAt;
					// For example, if clearing took 500 ms, the thread sleeps another 1500 ms; if
					// it took 2500 ms, there is no sleep.
					if (expend < 2000) {
						Thread.sleep(2000 - expend);
					}
					result = true;
				} catch (Exception e) {
				    LogUtils.errorNoTag("e=" + e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(Object data) {
				// doInBackground always returns a Boolean here, and the null check below still
				// guards the unboxing.
				Boolean result = (Boolean) data;
				try {
					setProgressBarVisibility(View.GONE);
					stopProgressBar();

					final boolean hasResult = result != null && result;
					if (hasResult) {
						ZhiDaHelper.publishSimpleGlobalAction(getContext(), TplEventHub.CrmParamType.notifyClearCache);
					}
					if (getContext().getApplicationContext() != null) {
						ToastUtils.showToast(getContext().getApplicationContext(), hasResult ? R.string.clear_cache_success : R.string.clear_cache_fail);
					}
					// Closes the dialog with a back press on the host activity, after the toast,
					// whether or not the clear succeeded.
					getActivity().onBackPressed();
				} catch (Exception e) {
					// If the fragment is already detached, getContext() or getActivity() returns
					// null; the resulting exception is logged instead of crashing.
					LogUtils.errorNoTag("e=" + e);
				}
			}

		}.execute();
	}
}
