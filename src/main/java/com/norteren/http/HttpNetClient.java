/*
 * Blocking HTTP helper on Apache HttpClient that GETs a URL as bytes or as a UTF-8 string, or
 * POSTs a map as a UTF-8 form and returns the body as a string. The constructor inspects the
 * active network once; on a mobile WAP connection with a system proxy host, every client built by
 * getHttpClient routes through that proxy. Each method makes up to three attempts with a fresh
 * client, shuts its connection manager down after each, and retries at once on a non-200 status or
 * after 500 ms on an IOException. Calls block the calling thread for the timeouts and retry
 * sleeps.
 */
package com.norteren.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.norteren.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpNetClient {
  static {
    // Set when the class loads. This system property turns off keep-alive for the platform URL
    // connection stack across the whole process, not only for the clients built here.
    System.setProperty("http.keepAlive", "false");
  }

  /**
   * Socket read timeout in ms (120 s); a stalled body read can block one attempt this long.
   */
  private static final int READ_TIMEOUT = 120000;

  private static final int MAX_RETRY_COUNT = 3;

  private static final int RETRY_INTERVAL_MILLIS = 500;

  /**
   * Connect timeout in ms (20 s).
   */
  private static final int CONNECTION_TIMEOUT = 20000;

  private static final int SOCKET_BUFFER_SIZE = 8192;

  private String proxyHost = "10.0.0.172";

  private int proxyPort = 80;

  /**
   * True only when the constructor found a WAP access point with a non-empty proxy host.
   */
  private boolean isProxy = false;

  public HttpNetClient(Context context) {
    ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
    if (networkInfo != null) {
      int type = networkInfo.getType();
      // indexOf(...) > 0 requires "wap" to appear after the first character: extra info "cmwap"
      // (index 2) matches, but one starting with "wap" (index 0) does not. Wi-Fi, no active
      // network and other types connect directly.
      if (type != ConnectivityManager.TYPE_WIFI) {
        if (type == ConnectivityManager.TYPE_MOBILE) {
          // wap 接入点需要走系统代理
          String extInfo = networkInfo.getExtraInfo();
          if (extInfo != null && extInfo.indexOf("wap") > 0) {
            proxyHost = Proxy.getHost(context);
            proxyPort = Proxy.getPort(context);
            if (proxyHost != null && !proxyHost.equals("")) {
              isProxy = true;
            }
          }
        }
      }
    }
  }

  /**
   * @Description: get byte[]
   * @param url
   * @return
   * @throws IOException
   * @return byte[]
   */
  public byte[] asBytesByGet(String url) throws IOException {
    Log.log(url);
    byte[] bytes = null;
    int code = -1;

    // Attempts count 0..2. A non-200 status jumps straight to the next attempt without the 500 ms
    // sleep, though finally still shuts the client down. If no attempt gets a 200, bytes stays null
    // and null is returned; an IOException on the last attempt is thrown.
    for (int count = 0; count < MAX_RETRY_COUNT; count++) {
      HttpClient httpClient = null;
      try {
        httpClient = getHttpClient();
        HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader("Referer", "http://news.example");
        HttpResponse response = httpClient.execute(httpGet);
        code = response.getStatusLine().getStatusCode();
        if (code != HttpStatus.SC_OK) {
          httpGet.abort();
          // 非 200 时不等待，直接重试
          continue;
        }
        HttpEntity entity = response.getEntity();
        // The loop runs at most once. A null stream leaves bytes null and still ends the attempts;
        // otherwise the body is read byte by byte until EOF.
        for (InputStream in = entity.getContent(); in != null;) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          for (int ch; (ch = in.read()) != -1;) {
            baos.write(ch);
          }
          bytes = baos.toByteArray();
          in.close();
          break;
        }
        break;
      } catch (IOException e) {
        if (count == MAX_RETRY_COUNT - 1) {
          throw new IOException("Server Error or Web bad:" + code);
        }
      } finally {
        try {
          // httpClient is null if getHttpClient threw; the empty catch swallows that along with
          // any shutdown error.
          httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
        }
      }
      try {
        Log.log("Sleeping 500 millisecs for next retry.");
        // Reached only after an IOException, because success breaks out of the loop and a non-200
        // status uses continue.
        Thread.sleep(RETRY_INTERVAL_MILLIS);
      } catch (InterruptedException e) {
      }
    }
    return bytes;
  }

  /**
   * @Description: get string
   * @param url
   * @return
   * @throws IOException
   * @return String
   */
  public String asStringByGet(String url) throws IOException {
    Log.log(url);
    // Returned unchanged if no attempt gets a 200; an IOException on the last attempt is thrown.
    String ret = "";
    int code = -1;

    for (int count = 0; count < MAX_RETRY_COUNT; count++) {
      HttpClient httpClient = null;
      try {
        httpClient = getHttpClient();
        HttpGet httpGet = new HttpGet(url);
        httpGet.setHeader("Referer", "http://news.example");
        HttpResponse response = httpClient.execute(httpGet);
        code = response.getStatusLine().getStatusCode();
        if (code != HttpStatus.SC_OK) {
          httpGet.abort();
          // 非 200 时不等待，直接重试
          continue;
        }
        HttpEntity entity = response.getEntity();
        InputStream in = entity.getContent();
        if (in == null) {
          // An entity with no content returns null at once, with no retry, unlike the empty string
          // returned when the attempts run out.
          return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) != -1;) {
          baos.write(ch);
        }
        byte[] bytes = baos.toByteArray();
        in.close();
        // The body is decoded as UTF-8 whatever charset the response declares.
        ret = new String(bytes, "UTF-8");
        break;
      } catch (IOException e) {
        e.printStackTrace();
        if (count == MAX_RETRY_COUNT - 1) {
          throw new IOException("Server Error or Web bad:" + code);
        }
      } finally {
        try {
          httpClient.getConnectionManager().closeExpiredConnections();
        } catch (Exception e) {
        }
        try {
          httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
        }
      }

      try {
        Log.log("Sleeping 500 millisecs for next retry.");
        Thread.sleep(RETRY_INTERVAL_MILLIS);
      } catch (InterruptedException e) {
      }
    }
    return ret;
  }

  /**
   * @Description: post string
   * @param url
   * @param postParameters
   * @return
   * @throws IOException
   * @return String
   */
  public String asStringByPost(String url, Map<String, String> postParameters) throws IOException {
    Log.log(url);
    String ret = "";
    int code = -1;
    for (int count = 0; count < MAX_RETRY_COUNT; count++) {
      HttpClient httpClient = null;
      try {
        httpClient = getHttpClient();
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        // A null map posts an empty form body.
        if (postParameters != null) {
          Set<Map.Entry<String, String>> set = postParameters.entrySet();
          for (Map.Entry<String, String> entry : set) {
            parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
          }
        }
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
        httpPost.setEntity(entity);
        HttpResponse response = httpClient.execute(httpPost);
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
          httpPost.abort();
          // 非 200 时不等待，直接重试
          continue;
        }
        InputStream in = response.getEntity().getContent();
        if (in == null) {
          return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) != -1;) {
          baos.write(ch);
        }
        byte[] bytes = baos.toByteArray();
        in.close();
        ret = new String(bytes, "UTF-8");
        break;
      } catch (IOException e) {
        e.printStackTrace();
        if (count == MAX_RETRY_COUNT - 1) {
          throw new IOException("Server Error or Web bad:" + code);
        }
      } finally {
        try {
          httpClient.getConnectionManager().closeExpiredConnections();
        } catch (Exception e) {
        }
        try {
          httpClient.getConnectionManager().shutdown();
        } catch (Exception e) {
        }
      }
      try {
        Log.log("Sleeping 500 millisecs for next retry.");
        Thread.sleep(RETRY_INTERVAL_MILLIS);
      } catch (InterruptedException e) {
      }
    }
    return ret;
  }

  /**
   * 创建带超时设置的 HttpClient，需要时使用代理
   */
  private HttpClient getHttpClient() {
    HttpParams params = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
    HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
    HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
    // With redirects off, a 3xx response reaches the callers' status check as a non-200 and is
    // retried rather than followed.
    HttpClientParams.setRedirecting(params, false);
    if (isProxy) {
      HttpHost httpHost = new HttpHost(proxyHost, proxyPort);
      params.setParameter(ConnRoutePNames.DEFAULT_PROXY, httpHost);
    }
    // A new client per call; callers shut its connection manager down after each attempt, so no
    // connection is reused between attempts.
    return new DefaultHttpClient(params);
  }
}
