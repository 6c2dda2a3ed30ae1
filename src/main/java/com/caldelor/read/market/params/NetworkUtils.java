/*
 * Sends one MarketRequest over HttpURLConnection and turns the outcome into a Response. send
 * form-encodes the params, places them in the URL for GET or in the body for POST, and reads the
 * body only on HTTP 200. doGet and doPost pass that Response to the request's parser; request
 * chooses between them by the method string, and requestString skips the parser. Timeouts and I/O
 * errors are logged and become status 304. Other exceptions, such as a parser's, reach the caller.
 */
package com.caldelor.read.market.params;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.caldelor.android.utils.LogUtil;
import com.caldelor.android.utils.MarketRequest;
import com.caldelor.read.market.model.Response;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends MarketRequests to the server. A failed request is not thrown: the parser gets a
 * Response with status 304.
 */
public class NetworkUtils {
    /**
     * In milliseconds, used for the connect wait and for each read wait, so a slow answer can take
     * longer than 30 s in total.
     */
    private static final int TIMEOUT = 30000;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Object doGet(MarketRequest request) throws Exception {
        return request.parser.parse(send(request, false));
    }

    public static Object doPost(MarketRequest request) throws Exception {
        return request.parser.parse(send(request, true));
    }

    public static Object request(MarketRequest request) throws Exception {
        // Only the exact lowercase "get" selects GET; "GET" or a null method goes to POST.
        return "get".equals(request.getMethod()) ? doGet(request) : doPost(request);
    }

    /** The raw body of the answer, without a parser. */
    public static String requestString(MarketRequest request) throws Exception {
        // Uses the same method rule as request. A non-200 answer or a failure returns an empty
        // body here.
        return send(request, !"get".equals(request.getMethod())).getResponseAsString();
    }

    /** Timeouts for DefaultHttpClient, and the system's HTTP proxy when one is set. */
    public static HttpParams getHttpParams(Context context, int timeout) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        // getDefaultHost returns null and getDefaultPort returns -1 when no proxy is set, so both
        // checks are needed before adding a proxy.
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        if (host != null && port > 0) {
            ConnRouteParams.setDefaultProxy(params, new HttpHost(host, port));
        }
        return params;
    }

    private static String encode(Map params) throws Exception {
        StringBuilder sb = new StringBuilder();
        // A null map means no parameters: GET leaves the URL unchanged and POST sends an empty
        // body.
        if (params == null) {
            return "";
        }
        // Pairs are joined in the map's iteration order. For example, {a=1, q=x y} gives
        // "a=1&q=x+y", because URLEncoder writes a space as +, and a null value gives "key=".
        for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=');
            if (e.getValue() != null) {
                sb.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static Response send(MarketRequest request, boolean post) throws Exception {
        String query = encode(request.params);
        String url = request.url;
        if (!post && query.length() > 0) {
            // Appends with & when the URL already has a query, so "list?p=1" plus "a=1" becomes
            // "list?p=1&a=1".
            url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (post) {
                // Method, headers and body must all be set before getResponseCode, which is what
                // sends the request.
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            if (status != 200) {
                // The HTTP status is passed through unchanged and Response turns any non-200 into
                // 304. The error body is not read.
                return new Response(status, "");
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads 4 KB chunks until end of stream. The whole body is held in memory and decoded
            // as UTF-8, whatever charset the server declares.
            for (int n; (n = in.read(b)) != -1;) {
                buf.write(b, 0, n);
            }
            in.close();
            return new Response(200, buf.toString("UTF-8"));
        } catch (java.io.IOException e) {
            LogUtil.info("NetworkUtils", url + " failed: " + e);
            return new Response(Response.FAILED, "");
        } finally {
            // Runs on every exit, including the early non-200 return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
