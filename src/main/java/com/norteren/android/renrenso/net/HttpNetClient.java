/*
 * Sends GET, POST and DELETE requests over HttpURLConnection, switching to the system HTTP proxy
 * when the active network is a mobile WAP access point. The constructor needs an Android Context,
 * taken from the static field or from MemCacheMgr. It reads connectivity to set the proxy fields,
 * then issues one test GET. get and post funnel into the three-argument httpRequest, which opens
 * the connection, adds headers, writes any form body, wraps the reply in HttpResponse and makes up
 * to four attempts. The charset parsed from the last reply is kept per instance; the static
 * isFrist flag is shared by every instance.
 */
package com.norteren.android.renrenso.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.util.Log;

import com.norteren.jikenews.JikeConstant;
import com.norteren.jikenews.ui.manager.MemCacheMgr;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpNetClient implements JikeConstant {
	/**
	 * Shared by all instances: until one reply passes the WAP-page check in httpRequest every
	 * client runs that check, and afterwards none does.
	 */
	private static boolean isFrist = true;
	/**
	 * Static, so one Context serves every client; set it before the first constructor call, or the
	 * constructor takes it from MemCacheMgr.
	 */
	public static Context context = null;

	public static void setContext(Context context) {
		HttpNetClient.context = context;
	}

	private Map<String, String> requestHeaders = new HashMap<String, String>();
	/**
	 * Replaced by the system default proxy on mobile WAP networks; used only once isProxy becomes
	 * true.
	 */
	private String proxyHost = "10.0.0.172";
	private int proxyPort = 80;
	private boolean isProxy = false;
	/**
	 * Connect timeout is 20 000 ms and read timeout 120 000 ms; getConnection applies each only
	 * when it is positive.
	 */
	private int connectionTimeout = 20 * 1000;
	private int readTimeout = 120 * 1000;
	private int retryIntervalMillis = 500;
	/**
	 * Retries after the first attempt, so the loop in httpRequest runs retryCount + 1 = 4 times,
	 * pausing retryIntervalMillis (500 ms) after each unsuccessful attempt except a skipped WAP
	 * page.
	 */
	private int retryCount = 3;

	/**
	 * Briefly holds the whole Content-Type header, then only its charset part once httpRequest has
	 * parsed it.
	 */
	private String contentType = "";

	public HttpNetClient() {

		// setContext must be called first, because the constructor reads connectivity through the
		// static context.
		// The program keeps its application context once it has started (Utils.preStart).
		if (context == null) {
			context = (Context) MemCacheMgr.getAttri("context");
		}
		if (context == null) {
			throw new RuntimeException(
					"be must call setContext before use HttpNetClient");
		}

		logToFile("HttpNetClient...start");

		// Turns off HTTP keep-alive process-wide, so each request opens a new connection.
		System.setProperty("http.keepAlive", "false");

		ConnectivityManager connectionManager = (ConnectivityManager) context
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

		// With no active network the type is -1, which matches neither branch and leaves the
		// client going direct.
		int type = networkInfo != null ? networkInfo.getType() : -1;
		if (type == ConnectivityManager.TYPE_WIFI) {
			logToFile("TYPE_WIFI\n");

		} else if (type == ConnectivityManager.TYPE_MOBILE) {

			logToFile("TYPE_MOBILE:");

			// WAP access points go through the carrier proxy
			String extInfo = networkInfo.getExtraInfo();
			if (extInfo != null && extInfo.indexOf("wap") > 0) {
				logToFile("index(wap)");
				this.proxyHost = Proxy.getDefaultHost();
				this.proxyPort = Proxy.getDefaultPort();

				logToFile("\nproxy host:" + proxyHost);
				logToFile("\nproxy port:" + proxyPort);

				// The proxy is enabled only when the system reports a non-empty default host;
				// otherwise WAP requests still go direct.
				if (proxyHost != null && (!proxyHost.equals(""))) {
					logToFile("index(wap):proxy");
					isProxy = true;
				}

			}

		}
		logToFile("proxy:" + isProxy);
		logToFile("end.....");

		// One test GET during construction; any failure is caught and printed, so the constructor
		// still completes without a network.
		try {
			String s1 = get("http://www.portal.example").asString();
			logToFile("\nget:http://www.portal.example\n");
			logToFile(s1);
		} catch (Exception e) {
			e.printStackTrace();
			logToFile("\n异常:\n");
			logToFile(e.getMessage());
		}

		logToFile("-------------------");
	}

	public HttpResponse get(String url) throws Exception {
		return httpRequest(url, null);
	}
	
	public HttpResponse post(String url, PostParam[] postParameters)
    throws Exception {
	// Copying reads postParameters.length, so a null array throws NullPointerException here, while
	// an empty array still sends a POST with an empty body.
	PostParam[] newPostParameters = new PostParam[postParameters.length];
	for (int i = 0; i < postParameters.length; i++)
	   newPostParameters[i] = postParameters[i];
	return httpRequest(url, newPostParameters);
}

	protected HttpResponse httpRequest(String url, PostParam[] postParams)
			throws Exception {

		String method = "GET";
		// Any non-null parameter array, even an empty one, makes the request a POST.
		if (postParams != null) {
			method = "POST";

		}

		return httpRequest(url, postParams, method);
	}

	protected HttpResponse httpRequest(String url, PostParam[] postParams,
			String httpMethod) throws Exception {

		HttpResponse res = null;
		// retriedCount runs 0 to 3. A 200 status breaks out. An IOException on the last attempt is
		// rethrown, while a non-200 status or an earlier IOException pauses and tries again. After
		// four non-200 replies the last HttpResponse is returned, so callers must check its status
		// code.
		for (int retriedCount = 0, retry = (retryCount + 1); retriedCount < retry; retriedCount++) {
			// Stays -1 when the failure comes before any reply, and that is the code put in the
			// thrown message.
			int responseCode = -1;

			try {

				HttpURLConnection con;

				OutputStream osw = null;
				try {

					con = getConnection(url);

					con.setDoInput(true);

					setHeaders(url, postParams, con, httpMethod);

					// DELETE is honoured only when there are no parameters; parameters or the
					// method POST both produce a form POST.
					if ((postParams == null && !"POST".equals(httpMethod))) {

						if ("DELETE".equals(httpMethod)) {
							con.setRequestMethod("DELETE");
						} else {
							con.setRequestMethod("GET");
						}
					} else {

						con.setRequestMethod("POST");
						con.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
						
						con.setDoOutput(true);

						String postParam = "";

						if (postParams != null) {
							postParam = encodeParameters(postParams);
						}
						log("Post Params: ", "&" + postParam);

						 // Content-Length is the byte count of the body; encodeParameters
						 // percent-encodes, so each character is one byte.
						 byte[] bytes = postParam.getBytes("UTF-8");
						con.setRequestProperty("Content-Length",
								Integer.toString(bytes.length));
						
						osw = con.getOutputStream();
						 osw.write(bytes);
						 osw.flush();
						 osw.close();

					}

					// Building HttpResponse reads the status code, which sends the request and
					// waits for the reply.
					res = new HttpResponse(con);
					responseCode = res.getStatusCode();

					// While isFrist holds, a reply typed text/vnd.wap.wml is skipped. The loop
					// moves to the next attempt at once, without the pause and without clearing
					// the flag, and the skip counts toward the four attempts.
					if (isFrist) {
						// carrier WAP notice page: retry at once
						String temp = con.getHeaderField("content-type");
						if (temp != null
								&& temp.indexOf("text/vnd.wap.wml") != -1) {
							logToFile("处理移动资费也");

							continue;
						}
						isFrist = false;
					}

					// Reduces the header to its charset: "text/html; charset=gbk" gives "gbk", the
					// text after "charset=" with any "]" removed. "text/html" or a missing header
					// gives "UTF-8".
					contentType = con.getContentType();

					if (contentType != null && !"".equals(contentType)) {

						int m = this.contentType.indexOf("charset=");

						if (m != -1) {
							contentType = this.contentType.substring(m + 8)
									.replace("]", "");
						} else {
							this.contentType = "UTF-8";
						}

					} else {
						this.contentType = "UTF-8";
					}

				} finally {
					// Any exception from closing is swallowed, including when no body stream was
					// opened.
					try {
						osw.close();
					} catch (Exception e) {
					}
				}

				if (responseCode == 200) {
					break;
				}

			} catch (IOException ioe) {

				if (retriedCount == retryCount) {
					throw new IOException("Server Error or Web bad:"
							+ responseCode);
				}
				ioe.printStackTrace();

			}

			// Reached after a non-200 reply or a caught IOException; an interrupt only cuts the
			// pause short.
			try {

				logToFile("Sleeping " + retryIntervalMillis
						+ " millisecs for next retry.");

				Thread.sleep(retryIntervalMillis);
			} catch (InterruptedException ignore) {
			}
		}
		return res;
	}

	private HttpURLConnection getConnection(String url) throws IOException {
		HttpURLConnection con = null;
		if (isProxy) {
			// createUnresolved leaves the proxy host name for the connection attempt to resolve,
			// rather than resolving it here.
			java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
					InetSocketAddress.createUnresolved(proxyHost, proxyPort));
			con = (HttpURLConnection) new URL(url).openConnection(proxy);
		} else {
			con = (HttpURLConnection) new URL(url).openConnection();
		}
		if (this.connectionTimeout > 0) {
			con.setConnectTimeout(this.connectionTimeout);
		}
		if (this.readTimeout > 0) {
			con.setReadTimeout(this.readTimeout);
		}
		return con;
	}

	private void setHeaders(String url, PostParam[] params,
			HttpURLConnection connection, String httpMethod) {
		logToFile("Request: ");
		log(httpMethod + " ", url);

		// Every entry in requestHeaders is added to each connection before the request method is
		// set.
		for (String key : requestHeaders.keySet()) {
			connection.addRequestProperty(key, requestHeaders.get(key));

			logToFile(key + ": " + requestHeaders.get(key));

		}
	}

	/**
	 * Joins URL-encoded name=value pairs with "&": name q with value "a b" and name p with value
	 * "1" give "q=a+b&p=1", and an empty array gives "".
	 */
	public static String encodeParameters(PostParam[] postParams) {
		StringBuffer buf = new StringBuffer();
		for (int j = 0; j < postParams.length; j++) {
			if (j != 0) {
				buf.append("&");
			}
			try {
				buf.append(URLEncoder.encode(postParams[j].name, "UTF-8"))
						.append("=")
						.append(URLEncoder.encode(postParams[j].value, "UTF-8"));

			} catch (UnsupportedEncodingException neverHappen) {
			}
		}
		Log.d(D_TAG, "ddd:" + buf.toString());
		return buf.toString();
	}

	private void log(String message) {
	}

	public void logToFile(String log) {
	}

	private void log(String message, String message2) {
	}

	public String getContentType() {
		// Falls back to "UTF-8" when no request has run yet or the stored charset is blank.
		if (contentType != null && !"".equals(contentType)) {
			return contentType;
		}
		return "UTF-8";
	}

}
