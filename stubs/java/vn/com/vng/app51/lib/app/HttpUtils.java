/*
 * Replacement for the App365 client's HTTP helper: a plain GET.
 */
package vn.com.vng.app51.lib.app;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private static final String TAG = "App365";

    /**
     * @return the body, or "" when the request fails
     */
    public static String requestHttpGET(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream is = conn.getInputStream();
            String body = new String(is.readAllBytes(), "UTF-8");
            is.close();
            return body;
        } catch (Exception e) {
            Log.e(TAG, "requestHttpGET " + url + ": " + e);
            return "";
        }
    }
}
