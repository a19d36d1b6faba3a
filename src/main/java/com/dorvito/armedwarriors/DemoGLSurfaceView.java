/*
 * GL surface view that renders through a DemoRenderer and sends engine messages to a
 * NativeMessageHandler. It also buffers key-value strings for the engine. setNativeString always
 * records the value but forwards it natively only after uploadNativeString has marked the library
 * loaded and pushed every buffered pair in insertion order. Both methods share the class lock, so
 * a string set during the upload is neither lost nor sent early.
 */
package com.dorvito.armedwarriors;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * 引擎的渲染视图
 */
public class DemoGLSurfaceView extends GLSurfaceView {
    public DemoRenderer mRenderer;
    NativeMessageHandler mMessageHandler;
    //引擎库加载前设置的字符串
    private static Map<String, String> sNativeStrings = new LinkedHashMap<String, String>();
    private static boolean sUploaded = false;

    public DemoGLSurfaceView(Context context, NativeMessageHandler messageHandler) {
        super(context);
        mMessageHandler = messageHandler;
        mRenderer = new DemoRenderer();
        setRenderer(mRenderer);
    }

    public static synchronized void setNativeString(String key, String value) {
        // A repeated key keeps its first position in the LinkedHashMap but takes the new value, so
        // an upload sends only the latest one.
        sNativeStrings.put(key, value);
        if (sUploaded) {
            nativeSetNativeString(key, value);
        }
    }

    //引擎库加载后上传所有字符串
    public static synchronized void uploadNativeString() {
        // Set before the loop; while the lock is held no setNativeString can slip in, and later
        // calls forward directly.
        sUploaded = true;
        for (Map.Entry<String, String> e : sNativeStrings.entrySet()) {
            nativeSetNativeString(e.getKey(), e.getValue());
        }
    }

    static synchronized boolean isLoaded() {
        return sUploaded;
    }

    //引擎发给Java的消息: "code@value@..."
    public static void onNativeMessage(String message) {
        // For example, "5501@data@id@trans" gives code 5501, and the handler receives all four
        // pieces with the code still at index 0. split drops trailing empty fields, and a
        // non-numeric first field throws NumberFormatException.
        String[] val = message.split("@");
        BaseActivity main = BaseActivity.main;
        // Goes through BaseActivity.main's view, so main and mGLView must both be set.
        main.mGLView.mMessageHandler.handleMessage(Integer.parseInt(val[0]), val, main);
    }

    private static native void nativeSetNativeString(String key, String value);

    public static native void nativePause();

    public static native void nativeResume();

    public static native void nativeKeyDown(int keyCode);

    public static native void nativeKeyUp(int keyCode);

    public static native void nativeKeyRock(int x, int y);
}
