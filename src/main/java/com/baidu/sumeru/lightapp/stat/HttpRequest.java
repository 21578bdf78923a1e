package com.baidu.sumeru.lightapp.stat;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

public class HttpRequest {
	private static final int	MAX_ATTEMPTS	= 6;

	// send http request
	public static HttpResponse executeHttpRequest(final HttpRequestBase httpRequest) {

		HttpResponse result = null;

		if (httpRequest != null) {

			// 创建client
			final FrontiaHttpClient client = new FrontiaHttpClient();

			// The loop makes at most 6 attempts with the same request object. It sleeps 1 s after
			// each failure, 6 s at worst in total.
			for (int i = 0; result == null && i < HttpRequest.MAX_ATTEMPTS; i++) {

				try {
					result = client.execute(httpRequest);
				} catch (final Exception e) {
					e.printStackTrace();
				}

				// 没发出去，重发
				if (result == null) {
					try {
						Thread.sleep(1000);
					} catch (final InterruptedException e) {
					}
				}
			}
		}
		return result;
	}

}
