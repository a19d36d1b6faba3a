/*
 * Replacement for the App365 client's HTTP helper: a plain GET.
 */
package vn.com.vng.app51.lib.app;

import android.util.Log;

import java.io.ByteArrayOutputStream;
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
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            is.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "requestHttpGET " + url + ": " + e);
            return "";
        }
    }
}
