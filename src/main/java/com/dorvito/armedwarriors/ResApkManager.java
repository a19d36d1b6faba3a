/*
 * Copies the APK's asset tree into a storage directory while reporting install progress.
 * getfileCount walks the assets through listFiles, counts the files that move progress and resets
 * the shared counter iFileDone. initRes then copies each file through saveDataToPath, which posts
 * a percentage to BaseActivity.handlerDefaylt after each counted file. saveResBigfile rebuilds one
 * file from numbered chunk assets.
 */
package com.dorvito.armedwarriors;

import android.content.res.AssetManager;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/*
 * 安装APK里的资源包
 */
public class ResApkManager {
    private AssetManager mAssets;
    /**
     * Destination root; asset paths are appended to it with no separator, so it must end with one.
     */
    private String mPath;
    //已写入的计入进度的文件数
    static int iFileDone = 0;

    public ResApkManager(AssetManager am, String path) {
        mAssets = am;
        mPath = path;
    }

    //资源包里的文件(字体.ttc单独拼接或拷贝，game.prop已先写入，都不计入)
    private void listFiles(String subPath, ArrayList<String> files) {
        String[] names;
        try {
            names = mAssets.list(subPath);
        } catch (IOException e) {
            return;
        }
        for (int i = 0; i < names.length; i++) {
            String pa = subPath.length() == 0 ? names[i] : subPath + File.separator + names[i];
            try {
                // Only a file opens; a directory throws and is walked in turn, so the list ends up
                // holding file paths only.
                mAssets.open(pa).close();
                files.add(pa);
            } catch (IOException e) {
                listFiles(pa, files);
            }
        }
    }

    private static boolean isCounted(String name) {
        return !name.endsWith("ttc") && !name.endsWith("game.prop");
    }

    //安装要写入并计入进度的文件数
    public int getfileCount() {
        // This is the only place iFileDone is reset, so it must run before initRes for the
        // percentages to start from zero.
        iFileDone = 0;
        ArrayList<String> files = new ArrayList<String>();
        listFiles("", files);
        int count = 0;
        for (String f : files) {
            if (isCounted(f)) {
                count++;
            }
        }
        return count;
    }

    //拷贝整个资源包
    public void initRes() throws IOException {
        ArrayList<String> files = new ArrayList<String>();
        listFiles("", files);
        for (String f : files) {
            if (f.endsWith("game.prop")) {
                continue;
            }
            File file = new File(f);
            // For asset "fonts/a.ttc" the parent is "fonts", giving mPath + "fonts/"; a top-level
            // asset has no parent and lands directly in mPath.
            String dir = mPath + (file.getParent() == null ? "" : file.getParent() + File.separator);
            saveDataToPath(mAssets.open(f), file.getName(), dir, false, isCounted(f));
        }
    }

    /**
     * 保存数据到文件，is为null时删除文件
     *
     * @param append   追加到已有文件
     * @param progress 计入安装进度
     */
    public static void saveDataToPath(InputStream is, String fileName, String path, boolean append, boolean progress) throws IOException {
        File f = new File(path + fileName);
        if (is == null) {
            f.delete();
            return;
        }
        BaseActivity.createPath(f);
        FileOutputStream fos = new FileOutputStream(f, append);
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) > 0) {
            fos.write(buf, 0, n);
        }
        fos.close();
        is.close();
        if (progress) {
            iFileDone++;
            Message msg = new Message();
            // Percent done: with 3 of 12 files written this is 3*100/12 = 25; when no total is set
            // it reports 100.
            msg.what = BaseActivity.iFileCount > 0 ? iFileDone * 100 / BaseActivity.iFileCount : 100;
            msg.obj = iFileDone;
            BaseActivity.handlerDefaylt.sendMessage(msg);
        }
    }

    /**
     * 把资源包里分块的大文件 subPath+name+i+ext(i从0到count-1) 拼接成资源目录里的 subPath+name+ext
     *
     * @param unused 调用者都传3，这里没有用到
     */
    public static void saveResBigfile(String subPath, String name, String ext, int count, int unused) throws IOException {
        String path = Bridge.getResPath(BaseActivity.RES_PATH_NAME) + subPath;
        AssetManager am = BaseActivity.main.getAssets();
        // The null stream deletes the target first, so the appends below start from an empty file
        // rather than adding to an old copy.
        saveDataToPath(null, name + ext, path, false, false);
        for (int i = 0; i < count; i++) {
            // Chunk names are joined with no separator: subPath "font/", name "f", ext ".ttc" and
            // count 3 read font/f0.ttc, font/f1.ttc and font/f2.ttc into font/f.ttc.
            saveDataToPath(am.open(subPath + name + i + ext), name + ext, path, true, false);
        }
    }
}
