package com.baidu.sumeru.lightapp.stat;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;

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
					if (result.getEntity() != null) {
						// Read now, so the body outlives the client closed below.
						result.setEntity(new BufferedHttpEntity(result.getEntity()));
					}
				} catch (final Exception e) {
					e.printStackTrace();
					// A body that could not be read counts as not sent.
					result = null;
				}

				// 没发出去，重发
				if (result == null) {
					try {
						Thread.sleep(1000);
					} catch (final InterruptedException e) {
					}
				}
			}
			client.close();
		}
		return result;
	}

}
