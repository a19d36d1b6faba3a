/*
 * GL renderer that reports each surface size change to the main activity's handler as message 1
 * with width and height. Once isFinish is set, it shuts down the engine and the activity from the
 * render thread.
 */
package com.dorvito.armedwarriors;

import android.opengl.GLSurfaceView;
import android.os.Message;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DemoRenderer implements GLSurfaceView.Renderer {
    /**
     * Set from outside the render thread, for example by GameActivity.restartPackage, and checked
     * on the next frame.
     */
    public boolean isFinish = false;
    private boolean mFinished = false;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = w;
        msg.arg2 = h;
        BaseActivity.main.mHandler.sendMessage(msg);
    }

    //isFinish后结束引擎并关闭界面
    @Override
    public void onDrawFrame(GL10 gl) {
        if (isFinish && !mFinished) {
            // mFinished makes the shutdown run once, even though onDrawFrame keeps being called.
            mFinished = true;
            // Pauses only after uploadNativeString has marked the engine library loaded.
            if (DemoGLSurfaceView.isLoaded()) {
                DemoGLSurfaceView.nativePause();
            }
            BaseActivity.main.finish();
        }
    }

    public static native String nativeGetWord(int index);

    public static native void nativeSendResult(String result);
}
