/*
 * Asks a URL-shortening web service for a short form of a long URL without blocking the caller,
 * and reports the outcome through a listener. send starts an AsyncTask, and getShortUrlStrart runs
 * on the main thread first. The URL is then posted as a form field on a background thread and the
 * JSON reply is copied into a Response. Back on the main thread, getShortUrlFinish receives that
 * Response when the result code is 0; otherwise getShortUrlError is called.
 */
package com.baidu.android.imbclient.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.android.common.net.ProxyHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 静默请求短连接服务
 */
public class ShortUrlHandler {
	public static final String SHORT_HOST_URL = "http://www.dwz.cn/create.php";
	
	/**
	 * 请求短连接
	 */
	public static void send(Context context,Request request,ShortUrlResponseListener listener){
		new ShortUrlRequestTask(context,request.url, listener).execute();
	}
	
	/**
	 * Raw AsyncTask: doInBackground returns an Integer result code that onPostExecute casts back;
	 * response is written on the background thread and read only after it finishes.
	 */
	final static class ShortUrlRequestTask extends AsyncTask{
		private String url;
		private ShortUrlResponseListener listener;
		private Response response;
		private Context mContext;

		public ShortUrlRequestTask(Context context,String url,ShortUrlResponseListener listener) {
			this.url = url;
			this.listener = listener;
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			listener.getShortUrlStrart();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Object... arg0) {
			return requestShortUrl();
		}

		private Integer requestShortUrl(){
			// 0 means success and -1 failure. A 200 reply without an entity still returns 0, so
			// getShortUrlFinish then receives a null Response.
			int resultCode = 0;
			ProxyHttpClient http = createHttpClient(mContext);
			HttpPost httpPost = null;
			try {
				httpPost = new HttpPost(SHORT_HOST_URL);
				List<NameValuePair> postparams = new ArrayList<NameValuePair>();
				postparams.add(new BasicNameValuePair("url", url ));
				httpPost.setEntity(new UrlEncodedFormEntity(postparams,"UTF-8"));
				HttpResponse response2 = http.execute(httpPost);
				int statusCode = response2.getStatusLine().getStatusCode();
				if (statusCode != 200) {
					resultCode = -1;
					// The early return still runs the finally block that closes the client.
					return -1;
				}
				if(response2.getEntity() != null){
					String responseBody = EntityUtils.toString(response2.getEntity());
					//处理response
					response = new Response();
					JSONObject jsonObject = new JSONObject(responseBody.toString());
					// A missing key makes getString or getInt throw a JSONException, which the
					// final catch turns into -1; longurl is never filled here.
					response.tinyurl = jsonObject.getString("tinyurl");
					response.errMsg = jsonObject.getString("err_msg");
					response.status = jsonObject.getInt("status");
				}
			} catch (IOException e) {
	        	
	            if (httpPost != null) {
	            	httpPost.abort();
	            }
	            resultCode = -1;
			} catch (IllegalStateException e) {
				if (httpPost != null) {
					httpPost.abort();
				}
				resultCode = -1;
			} catch (Exception e){
				if (httpPost != null) {
					httpPost.abort();
				}
				resultCode = -1;
			}finally{
				// Runs on every path, including the early return and each catch, so the client is
				// always closed.
				http.close();
			}
	        
			return resultCode;
		}

		@Override
		protected final void onPostExecute(Object result) {
			int errorCode = (Integer)result;
			onResult(errorCode);
		}
		
		private void onResult(Integer errorCode) {
			if (errorCode == 0) {
				listener.getShortUrlFinish(response);
			} else {
				listener.getShortUrlError();
			}
		}
		
		private static ProxyHttpClient createHttpClient(Context context){
			final ProxyHttpClient http = new ProxyHttpClient(context);
			final HttpParams params = http.getParams();
			// Allows 30 s to connect and 50 s of socket silence before a read times out.
			HttpConnectionParams.setConnectionTimeout(params, 30000);
			HttpConnectionParams.setSoTimeout(params, 50000);
			return http;
		}
	}
	
	public interface ShortUrlResponseListener{
		public void getShortUrlStrart();
		public void getShortUrlFinish(Response response);
		public void getShortUrlError();
	}
	
	/**
	 * request请求
	 *
	 */
	public static class Request{
		public Request(String url) {
			this.url=url;
		}
		public String url;
	}
	
	/**
	 * short url的response
	 *
	 */
	public static class Response{
		public String tinyurl;
		public String longurl;
		public int status;
		public String errMsg;
	}
}
