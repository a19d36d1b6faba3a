/*
 * Static helpers that the native engine and the activities call for file I/O, device and network
 * details, text input, links and APK updates. main and mainActive are static references that must
 * be set before any call that uses them. showInput and closeInput both post message 2 to main's
 * handler, with arg1 set to 1 to show and 0 to close. Properties files are UTF-8 key=value lines,
 * read by loadProperties and written by saveProperties through writeToFile.
 */
package com.dorvito.armedwarriors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;

import com.dorvito.armedwarriors.http.HttpCon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/*
 * 引擎与Android之间的静态接口
 */
public class Bridge {
    public static BaseActivity main;
    public static Activity mainActive;

    /**
     * Carries text, input type and maximum length to the handler in Message.obj.
     */
    public static class ShowTextStruct {
        public String text;
        public int type;
        public int maxLen;
    }

    //读取key=value配置文件，文件不存在时不改变map
    public static void loadProperties(String path, HashMap<String, String> map) {
        File f = new File(path);
        if (!f.exists()) {
            return;
        }
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "utf-8"));
            String line;
            while ((line = br.readLine()) != null) {
                // Splits at the first '=', so values may contain '='. For example, "game = abc=1"
                // gives key "game" and value "abc=1". Lines without '=' or starting with it are
                // skipped, and a later duplicate key overwrites an earlier one.
                int i = line.indexOf('=');
                if (i > 0) {
                    map.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
                }
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveProperties(String path, HashMap<String, String> map) {
        StringBuilder sb = new StringBuilder();
        // Lines follow HashMap iteration order, not insertion order.
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        try {
            // Replaces the whole file with the new content.
            writeToFile(path, sb.toString().getBytes("utf-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //资源路径，没有SD卡时返回null
    public static String getResPath(String name) {
        // Returns null when external storage is not mounted; otherwise callers append a file name
        // to the result.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        return BaseActivity.getPackagePath(name);
    }

    public static String getDataPath(Context ctx) {
        // The trailing separator lets callers append a file name directly.
        return ctx.getFilesDir().getAbsolutePath() + File.separator;
    }

    public static String getLocalMacAddress(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getPlatformDevice() {
        return Build.MODEL;
    }

    public static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUID(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isWifiConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    //SD卡剩余空间(M)
    public static long getAvailaleSize() {
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Uses long arithmetic and multiplies before dividing. For example, 1,000,000 free blocks
        // of 4096 bytes is 4,096,000,000 bytes, which integer division turns into 3906 MB.
        return sf.getAvailableBlocksLong() * sf.getBlockSizeLong() / (1024 * 1024);
    }

    public static void showInput(String text, int type, int maxLen) {
        ShowTextStruct sts = new ShowTextStruct();
        sts.text = text;
        sts.type = type;
        sts.maxLen = maxLen;
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 1;
        msg.obj = sts;
        // sendMessage may be called from any thread; main's handler processes the message on its
        // own looper.
        main.mHandler.sendMessage(msg);
    }

    public static void closeInput() {
        Message msg = new Message();
        msg.what = 2;
        msg.arg1 = 0;
        main.mHandler.sendMessage(msg);
    }

    public static void openURL(String url) {
        main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    //下载新的APK到资源目录并交给安装程序
    public static void updateAPK(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpCon http = new HttpCon(url);
                    http.begin();
                    // Polls every 100 ms while HttpCon reports state 0; only state 1 goes on to
                    // save the file.
                    while (http.getHttpSte() == 0) {
                        Thread.sleep(100);
                    }
                    if (http.getHttpSte() != 1) {
                        System.out.println("update apk http connect error");
                        return;
                    }
                    // Saved as update.apk in the resource directory, then handed to the installer.
                    String apk = getResPath(BaseActivity.RES_PATH_NAME) + "update.apk";
                    writeToFile(apk, http.getResult());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(apk)), "application/vnd.android.package-archive");
                    // The installer opens in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    main.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static byte[] readFromFile(String path) {
        File f = new File(path);
        if (!f.exists()) {
            return null;
        }
        try {
            // Returns null both when the file is missing and when reading fails, so callers cannot
            // tell the two apart.
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other helpers, this one passes its IOException to the caller.
     * BaseActivity.createPath runs on the file before writing.
     */
    public static void writeToFile(String path, byte[] data) throws IOException {
        File f = new File(path);
        BaseActivity.createPath(f);
        Files.write(f.toPath(), data);
    }
}
