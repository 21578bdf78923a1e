/*
 * A thread base class that sends one HTTP GET to the given URL with the stored Cookie header and
 * hands the outcome to a subclass. run calls handleDataResponse with the response, or
 * handleNoResponse when HttpRequest.executeHttpRequest returns null. mPostContent keeps the record
 * the subclass needs after the response.
 */
package com.baidu.sumeru.lightapp.stat;

import android.content.Context;

import com.baidu.clouda.mobile.login.LoginManager;
import com.baidu.clouda.mobile.utils.InstanceUtils;
import com.baidu.clouda.mobile.utils.LogUtils;
import com.baidu.clouda.mobile.utils.TinyDB;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public abstract class UpdaterWorker extends Thread {
	private final CharSequence url;
	private Context context;
	private final TinyDB tinyDb;
	protected JSONObject mPostContent = null;
	public UpdaterWorker(Context context, final CharSequence url,  JSONObject content) {
		super("Push_UpdateWorker");
		this.context = context;
		this.url = url;
		this.mPostContent = content;
		LogUtils.d("StatsticPoster", "poster is :%s",mPostContent);
		tinyDb =  InstanceUtils.getTinyDBInstance(this.context);
	}
	@Override
	public void run() {
		String uri = url.toString();
		LogUtils.d("appId", "url is  %s ",uri);
		HttpGet get = new HttpGet(uri);
		// Read from TinyDB under the key "Cookie"; null when nothing is stored.
		String cookie = tinyDb.getString("Cookie", null);
		LogUtils.d1("-------Cookie is " + (cookie != null ? "present" : "absent"));
		LogUtils.d1("bduss is "+(LoginManager.getInstance().getBduss() != null ? "present" : "absent"));
		get.setHeader("Cookie", cookie);
		HttpResponse response = null;
		try {
			response = HttpRequest.executeHttpRequest(get);
			if(response == null){
				handleNoResponse();
				return;
			}
			handleDataResponse(response);

		} catch (Exception e) {
		}
	}

	/**
	 * Called on this worker's own thread, not on the thread that started it.
	 */
	public abstract void handleDataResponse(HttpResponse response);

	// The server could not be reached: the subclass must still end its send.
	public abstract void handleNoResponse();
}
