/*
 * Sends blocking HTTP GET requests on the calling thread through one shared, lazily created
 * instance. getSyncJsonRequest builds a URL-encoded query string, passes the full URL to
 * getSyncBytesRequest, and parses the body as UTF-8 JSON. A non-200 status or an I/O, encoding or
 * JSON failure is logged and returned as null rather than thrown, so every caller must check for
 * null.
 */
package melvoza.shabi.sdk.network;

import melvoza.shabi.sdk.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普サーバとの通信を行うクラス
 */
public class ShabiNetwork {

    private static final String TAG = "ShabiNetwork";

    private static final String CHARSET = "UTF-8";

    /**
     * Created on the first call to getInstance; that method is synchronized so two threads cannot
     * each create their own instance.
     */
    private static ShabiNetwork sInstance;

    /**
     * インスタンスを取得する。
     * 
     * @return {@link ShabiNetwork}
     */
    public static synchronized ShabiNetwork getInstance() {
        if (sInstance == null) {
            sInstance = new ShabiNetwork();
        }
        return sInstance;
    }

    /**
     * 呼び出したスレッドで同期GETリクエストを送り、JSONレスポンスを取得する。
     * 
     * @param url
     *            URL
     * @param params
     *            クエリパラメータ
     * @return レスポンスのJSON。失敗した場合、null
     */
    public JSONObject getSyncJsonRequest(String url, Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The first pair gets '?' and later pairs get '&', following the map's iteration
                // order; for example {a=1, b=x y} gives ?a=1&b=x+y. An empty map leaves the URL
                // unchanged, and keys and values must not be null.
                query.append(query.length() == 0 ? '?' : '&')
                        .append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(entry.getValue(), CHARSET));
            }
            byte[] body = getSyncBytesRequest(url + query);
            return body == null ? null : new JSONObject(new String(body, CHARSET));
        } catch (UnsupportedEncodingException | JSONException e) {
            LogUtil.debug(e);
            return null;
        }
    }

    /**
     * 呼び出したスレッドで同期GETリクエストを送り、レスポンスのバイト列を取得する。
     * 
     * @param url
     *            URL
     * @return レスポンスのバイト列。失敗した場合、null
     */
    public byte[] getSyncBytesRequest(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            // Any status other than 200, even another 2xx code, counts as failure and yields null.
            if (status != HttpURLConnection.HTTP_OK) {
                LogUtil.debug(TAG, "getSyncBytesRequest() status " + status + ": " + url);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            LogUtil.debug(e);
            return null;
        } finally {
            // Disconnecting in finally releases the connection on every path, including the early
            // return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
