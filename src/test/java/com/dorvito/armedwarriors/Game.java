package com.dorvito.armedwarriors;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Starts the game as Android does; plays the device's and the engine's part. */
public final class Game {
    public static final int FREE_MB = 1024;

    /** Mounted storage with room to spare: the device's part. */
    public static void device(int freeMb) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, freeMb * 256, freeMb * 256);
        BaseActivity.isShowInput = false;
    }

    /** Builds GameActivity through create, start and resume and waits for the game view. */
    public static GameActivity start() {
        device(FREE_MB);
        return launch();
    }

    public static GameActivity launch() {
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = c.get();
        idleUntil(() -> game.mGLView.isShown());
        return game;
    }

    /** Runs the main looper until the condition holds (ten seconds at most). */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String resPath() {
        return Bridge.getResPath(BaseActivity.RES_PATH_NAME);
    }

    /** The engine's part: a message through the entry the engine calls. */
    public static void message(String message) {
        DemoGLSurfaceView.onNativeMessage(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What reached the engine stand-in. */
    public static String engineLog() throws Exception {
        File log = new File(resPath(), "engine.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }
}
