/*
 * Builds an Apache HttpClient preset for statistics traffic. The constructor reads proxy and WAP
 * state from a ConnectManager when a context or manager is passed. It then fixes timeouts, pool
 * limits, user agent and cookie policy, and installs a connection manager factory plus a pair of
 * gzip interceptors. Requests carry Accept-Encoding: gzip unless the caller already set it, and
 * gzip-encoded responses are unwrapped by GzipDecompressingEntity. The setters adjust the shared
 * params after construction, and close shuts the connection pool down once.
 */
package com.baidu.sumeru.lightapp.stat;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.net.ConnectManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

public class FrontiaHttpClient extends DefaultHttpClient {
	/**
	 * Set only in the constructor from ConnectManager.isWapNetwork(); it stays false when neither
	 * a context nor a manager was passed.
	 */
	private boolean	wapNetwork	= false;

	/**
	 * With no context and no manager, ConnectManager is never consulted, so no proxy is set and
	 * isWap returns false.
	 */
	public FrontiaHttpClient() {
		this(null, null, null);
	}

	public FrontiaHttpClient(final Context context) {
		this(context, null, null);
	}

	public FrontiaHttpClient(final Context context, final String userAgent) {
		this(context, userAgent, null);
	}

	public FrontiaHttpClient(final Context context, final String userAgent, ConnectManager connectManager) {
		// getParams() builds the params lazily through createHttpParams (overridden below), so
		// Expect-continue is already off before these settings are applied.
		final HttpParams httpParams = getParams();

		HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECT_TIMEOUT); // set default connect timeout
		HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_CONNECT_TIMEOUT); // set default socket timeout
		HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_SOCKET_BUFFER_SIZE);

		String proxyValue = null;
		String proxyPort = null;

		// A passed connectManager takes precedence over the context; one is created from the
		// context only when none was given.
		if (context != null || connectManager != null) {
			if (connectManager == null) {
				connectManager = new ConnectManager(context);
			}
			if (connectManager != null) {
				proxyValue = connectManager.getProxy();
				proxyPort = connectManager.getProxyPort();
				wapNetwork = connectManager.isWapNetwork();
			}
		}

		// Both proxy host and port must be non-empty; a non-numeric port makes parseInt throw
		// NumberFormatException out of the constructor.
		if (!TextUtils.isEmpty(proxyValue) && !TextUtils.isEmpty(proxyPort)) {
			final int port = Integer.parseInt(proxyPort);
			final HttpHost proxy = new HttpHost(proxyValue, port);

			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}

		if (!TextUtils.isEmpty(userAgent)) {
			HttpProtocolParams.setUserAgent(getParams(), userAgent);
		} else {
			// default user agent
			HttpProtocolParams.setUserAgent(httpParams, DEFAULT_USER_AGENT);
		}
		// Waiting for a pooled connection reuses the 30 s timeout; per-route and total limits are
		// both 10, so a single host may take the whole pool.
		ConnManagerParams.setTimeout(httpParams, DEFAULT_CONNECT_TIMEOUT);
		ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(DEFAULT_MAX_CONNECTIONS));
		ConnManagerParams.setMaxTotalConnections(httpParams, DEFAULT_MAX_CONNECTIONS);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
		HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.BROWSER_COMPATIBILITY);

		// The factory is read when the client first builds its connection manager, so it must be
		// in place before the first execute or getConnectionManager call.
		httpParams.setParameter("http.connection-manager.factory-object",
			new ClientConnectionManagerFactory() {

				@Override
				public ClientConnectionManager newInstance(final HttpParams params, final SchemeRegistry schemeRegistry) {
					SSLSocketFactory sslSocketFactory = null;

					// fall back to the default socket factory if the key store cannot be set up
					try {
						final KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
						// load(null, null) initializes an empty key store; a KeyStore that was
						// never loaded cannot be used.
						trustStore.load(null, null);
						sslSocketFactory = new TlsSocketFactory(trustStore);
						sslSocketFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
					} catch (final Exception e) {
						sslSocketFactory = SSLSocketFactory.getSocketFactory();
					}
					// Registers plain http on port 80 and https on port 443 into the registry
					// passed in; ThreadSafeClientConnManager lets the pool serve concurrent
					// requests.
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
					return new ThreadSafeClientConnManager(params, schemeRegistry);
				}
			});

		// request gzip and decompress gzip responses
		addRequestInterceptor(new HttpRequestInterceptor() {

			@Override
			public void process(final org.apache.http.HttpRequest request, final HttpContext context) throws HttpException,
					IOException {
				// Added only when absent, so an Accept-Encoding header set by the caller wins.
				if (!request.containsHeader(HEADER_ACCEPT_ENCODING)) {
					request.addHeader(HEADER_ACCEPT_ENCODING, ENCODING_GZIP);
				}
			}
		});
		addResponseInterceptor(new HttpResponseInterceptor() {

			@Override
			public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
				final HttpEntity entity = response.getEntity();
				if (entity == null) {
					return;
				}
				final Header encoding = entity.getContentEncoding();
				if (encoding != null) {
					// Matches a "Content-Encoding: gzip" element case-insensitively; the break
					// stops after the first match so the body is not wrapped twice.
					for (final HeaderElement element : encoding.getElements()) {
						if (element.getName().equalsIgnoreCase(ENCODING_GZIP)) {
							response.setEntity(new GzipDecompressingEntity(response.getEntity()));
							break;
						}
					}
				}
			}
		});
	}

	/**
	 * 设置超时
	 */
	public void setTimeout(int timeout) {
		// Non-positive values fall back, so setTimeout(0) gives 30000 ms for pool wait, socket
		// read and connect alike.
		if (timeout <= 0) {
			timeout = DEFAULT_CONNECT_TIMEOUT;
		}
		final HttpParams httpParams = getParams();

		ConnManagerParams.setTimeout(httpParams, timeout);
		HttpConnectionParams.setSoTimeout(httpParams, timeout);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
	}

	/**
	 * 设置 Useragent
	 */
	public void setUserAgent(final String userAgent) {
		HttpProtocolParams.setUserAgent(getParams(), userAgent);
	}

	/**
	 * 设置重试次数
	 */
	public void setMaxRetries(int maxRetries) {
		// setMaxRetries(-1) becomes 3; the false argument tells the handler not to retry requests
		// that were already fully sent.
		if (maxRetries <= 0) {
			maxRetries = DEFAULT_MAX_RETRIES;
		}
		setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(maxRetries, false));
	}

	public boolean isWap() {
		return wapNetwork;
	}

	@Override
	protected HttpParams createHttpParams() {
		final HttpParams params = super.createHttpParams();
		HttpProtocolParams.setUseExpectContinue(params, false);
		return params;
	}

	/**
	 * Rethrows a NullPointerException from execute as ClientProtocolException, so callers handle
	 * only the declared exceptions.
	 */
	public HttpResponse executeSafely(final HttpUriRequest paramHttpUriRequest) throws ClientProtocolException, IOException {
		try {
			return execute(paramHttpUriRequest);
		} catch (final NullPointerException e) {
			throw new ClientProtocolException(e);
		}
	}

	/**
	 * getContent opens a new GZIPInputStream over the wrapped entity's stream on every call.
	 */
	private static final class GzipDecompressingEntity extends HttpEntityWrapper {

		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public final InputStream getContent() throws IOException {
			return new GZIPInputStream(wrappedEntity.getContent());
		}

		@Override
		public final long getContentLength() {
			// -1 marks the length as unknown, since the wrapped length counts compressed bytes.
			return -1;
		}
	}

	/**
	 * In milliseconds: 30 s, shared by the connect, socket and pool-wait timeouts.
	 */
	protected static final int DEFAULT_CONNECT_TIMEOUT = 30 * 1000;
	protected static final String DEFAULT_USER_AGENT = "Frontia-Android";
	protected static final int DEFAULT_MAX_CONNECTIONS = 10;
	protected static final int DEFAULT_SOCKET_BUFFER_SIZE = 8 * 1024;
	protected static final int DEFAULT_MAX_RETRIES = 3;
	protected static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	protected static final String ENCODING_GZIP = "gzip";

	/**
	 * Non-null while the client is open; close clears it.
	 */
	private RuntimeException unclosedTrace = new IllegalStateException("ProxyHttpClient created and never closed");

	/**
	 * Release resources associated with this client. You must call this, or significant resources (sockets and memory) may be leaked.
	 */
	public void close() {
		// The guard makes close idempotent, so the pool is shut down only on the first call.
		if (unclosedTrace != null) {
			getConnectionManager().shutdown();
			unclosedTrace = null;
		}
	}
}
