/*
 * Runs one HTTP GET on its own thread; callers start it with begin, poll getHttpSte until it
 * leaves 0, and read getResult only after it turns 1.
 */
package com.dorvito.armedwarriors.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 后台HTTP GET，状态: 0 进行中，1 成功(200)，2 失败
 */
public class HttpCon {
    private String mUrl;
    private volatile int mHttpSte = 0;
    private byte[] mResult;

    public HttpCon(String url) {
        mUrl = url;
    }

    public void begin() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
                    // Connecting and reading each time out after 15 seconds, which ends in state
                    // 2.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (conn.getResponseCode() != 200) {
                        mHttpSte = 2;
                        return;
                    }
                    InputStream is = conn.getInputStream();
                    mResult = is.readAllBytes();
                    is.close();
                    // The body is stored before this volatile write, so a thread that reads state
                    // 1 is guaranteed to see mResult.
                    mHttpSte = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    mHttpSte = 2;
                }
            }
        }).start();
    }

    public int getHttpSte() {
        return mHttpSte;
    }

    public byte[] getResult() {
        return mResult;
    }
}
