/*
 * Checks the activity shell between Android and the engine: keys, rocker, text input, battery,
 * engine message codes, the disconnect dialog and channel hooks. Results are read from
 * Game.engineLog, from captured System.out, and from Robolectric shadows of started intents, the
 * vibrator, the recorder, the wake lock and alarms. printed swaps System.out while idling the main
 * looper, so text printed later by posted work is still caught.
 */
package com.dorvito.armedwarriors;

import static android.view.KeyEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    /** Runs the action and returns what it printed, waiting for the expected text. */
    private static String printed(Runnable action, String expected) {
        // The original stream is restored in finally even if the action throws, so later tests
        // print normally.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            action.run();
            // An empty expected text is contained at once, so the wait ends immediately.
            Game.idleUntil(() -> buf.toString().contains(expected));
        } finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keysAndRockerReachEngine() throws Exception {
        GameActivity game = Game.start();
        // Pairs of the Android key pressed and the key code the engine must log; for example
        // DPAD_UP must log "keydown" and "keyup" with KEYCODE_J.
        int[] keys = {KEYCODE_DPAD_UP, KEYCODE_J, KEYCODE_DPAD_DOWN, KEYCODE_L, KEYCODE_DPAD_LEFT, KEYCODE_I,
            KEYCODE_DPAD_RIGHT, KEYCODE_K, KEYCODE_A, KEYCODE_T, KEYCODE_BUTTON_X, KEYCODE_U, KEYCODE_S, KEYCODE_V,
            KEYCODE_BUTTON_L1, KEYCODE_Y, KEYCODE_4, KEYCODE_X, KEYCODE_E, KEYCODE_W, KEYCODE_BUTTON_SELECT, KEYCODE_Z,
            KEYCODE_M, KEYCODE_M, KEYCODE_BACK, KEYCODE_BACK};
        for (int i = 0; i < keys.length; i += 2) {
            boolean down = game.onKeyDown(keys[i], new KeyEvent(ACTION_DOWN, keys[i]));
            boolean up = game.onKeyUp(keys[i], new KeyEvent(ACTION_UP, keys[i]));
            String log = Game.engineLog();
            assertTrue(log, log.endsWith("keydown " + keys[i + 1] + " 0\nkeyup " + keys[i + 1] + " 0\n"));
            // Only BACK is consumed by both onKeyDown and onKeyUp; for every other key at least
            // one of them returns false.
            assertEquals(keys[i] == KEYCODE_BACK, down && up);
        }
        // Back with Alt held is logged as W rather than BACK.
        game.onKeyDown(KEYCODE_BACK, new KeyEvent(0, 0, ACTION_DOWN, KEYCODE_BACK, 0, META_ALT_ON));
        assertTrue(Game.engineLog().endsWith("keydown " + KEYCODE_W + " 0\n"));
        // (5,0,7) logs "rock 7 0", (5,2,9) logs "rock 7 9", and (6,0,3) logs nothing, because the
        // log must end with those two lines.
        game.onRockerChanged(5, 0, 7);
        game.onRockerChanged(5, 2, 9);
        game.onRockerChanged(6, 0, 3);
        assertTrue(Game.engineLog().endsWith("rock 7 0\nrock 7 9\n"));
    }

    @Test
    public void screenKeptOnOnlyWhileResumed() {
        // Built by hand instead of Game.start so the controller stays available for pause and
        // resume.
        Game.device(Game.FREE_MB);
        ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
        Game.idleUntil(() -> c.get().mGLView.isShown());
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        c.pause();
        assertFalse(first.isHeld());
        c.resume();
        // After resume the newest wake lock is held, whether or not it is the first one.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void engineAsksForTextInput() throws Exception {
        GameActivity game = Game.start();
        // Four ways to close the input: Enter, the IME done action, the button, and engine message
        // 301.
        Runnable[] closers = {
            () -> game.editText.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_ENTER)),
            () -> game.editText.onEditorAction(EditorInfo.IME_ACTION_DONE),
            () -> game.button.performClick(),
            () -> Game.message("301")};
        for (int i = 0; i < closers.length; i++) {
            // The last two fields give the input type 2 (TYPE_CLASS_NUMBER) and the length limit
            // 8; the text before them, "name@0" with its @, becomes the preset text.
            Game.message("300@name@" + i + "@2@8");
            assertEquals(View.VISIBLE, game.editText.getVisibility());
            assertEquals("name@" + i, game.editText.getText().toString());
            assertEquals(InputType.TYPE_CLASS_NUMBER, game.editText.getInputType());
            assertEquals(8, ((InputFilter.LengthFilter) game.editText.getFilters()[0]).getMax());
            closers[i].run();
            idle();
            assertEquals(View.INVISIBLE, game.editText.getVisibility());
            // Each way of closing sends the field's text to the engine as "input <text>".
            assertTrue(Game.engineLog().endsWith("input name@" + i + "\n"));
        }
    }

    @Test
    public void engineMessagesReachTheDevice() throws Exception {
        GameActivity game = Game.start();
        Application app = RuntimeEnvironment.getApplication();
        // Code 100 opens the URL through a started activity.
        Game.message("100@http://localhost/news");
        assertEquals(Uri.parse("http://localhost/news"), shadowOf(app).getNextStartedActivity().getData());
        TestServer.start();
        TestServer.answer("/update.apk", "APK");
        // Code 101 downloads into resPath as update.apk and then starts the installer, so the test
        // idles until that activity appears.
        Game.message("101@http://localhost/update.apk");
        Game.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Game.resPath() + "update.apk", install.getData().getPath());
        assertEquals("APK", new String(Files.readAllBytes(Paths.get(install.getData().getPath()))));
        // Code 104 answers the engine with the resource path.
        Game.message("104@herogame");
        assertTrue(Game.engineLog().endsWith("result " + Game.resPath() + "\n"));
        // Code 120 vibrates for the given 150 ms.
        Game.message("120@150");
        ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        assertEquals(150, vibrator.getMilliseconds());
        Game.message("140");
        // The recorder sits privately inside the message handler, so two reflective reads reach
        // it.
        Field ar = NativeMessageHandler.class.getDeclaredField("ar");
        Field rec = AudioRecorder.class.getDeclaredField("mRecorder");
        ar.setAccessible(true);
        rec.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) rec.get(ar.get(game.mGLView.mMessageHandler)));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(Game.resPath() + "record.amr", recorder.getOutputPath());
        Game.message("141");
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        // An unknown code only prints a line.
        assertTrue(printed(() -> Game.message("7"), "unknow Message::7").contains("unknow Message::7"));
        // Code 99 only sets isFinish; the activity finishes on the next onDrawFrame, which also
        // logs "pause".
        Game.message("99");
        assertTrue(game.mGLView.mRenderer.isFinish);
        assertFalse(game.isFinishing());
        game.mGLView.mRenderer.onDrawFrame(null);
        assertTrue(game.isFinishing());
        assertTrue(Game.engineLog().endsWith("pause\n"));
        // A fresh launch, where code 930 finishes the activity at once.
        GameActivity again = Game.launch();
        Game.message("930");
        assertTrue(again.isFinishing());
    }

    @Test
    public void disconnectDialogRestartsOrCloses() throws Exception {
        GameActivity game = Game.start();
        List<String> words = new BufferedReader(new InputStreamReader(game.getAssets().open("words.txt"), "UTF-8"))
                .lines().collect(Collectors.toList());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        long time = System.currentTimeMillis();
        // Negative runs first, so the alarm found after the loop comes from the positive button.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            game.getHandlerDialog().sendEmptyMessage(0);
            idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(words.get(29), shadowOf(d).getMessage().toString());
            assertEquals(words.get(30), shadowOf(d).getTitle().toString());
            assertEquals(words.get(31), d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
            assertEquals(words.get(32), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
            boolean ok = button == AlertDialog.BUTTON_POSITIVE;
            String logout = "no channel SDK in this build::logout37wan";
            // Only the positive button prints the logout hook, sets isFinish and schedules an
            // alarm; the negative one just closes the dialog.
            String out = printed(() -> d.getButton(button).performClick(), ok ? logout : "");
            assertFalse(d.isShowing());
            assertEquals(ok, out.contains(logout));
            assertEquals(ok, game.mGLView.mRenderer.isFinish);
            assertEquals(ok, alarms.peekNextScheduledAlarm() != null);
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The restart alarm fires about three seconds after the click, with two seconds of
        // tolerance.
        assertEquals(3000, alarm.triggerAtTime - time, 2000);
        assertEquals(GameActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void batteryLevelReachesEngine() throws Exception {
        Game.start();
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 50));
        idle();
        assertTrue(Game.engineLog().contains("string batteryLevel=80\n"));
    }

    @Test
    public void channelHooksReportMissingSdk() throws Exception {
        Game.start();
        // Pairs of an engine message and the channel call it must print; an empty expected text
        // means nothing is printed, as with 876, whose uid later shows up in the 877 and 976
        // results.
        String[] cases = {
            "158", "login37wan[]", "159@item@2@desc", "pay37wan[item, 2, desc]", "333@a@b", "Anzhipay[a, b, ]",
            "600@g@i@3@u", "huaweipay[g, i, 3, u]", "520@x@p", "cmmpay[x, p]",
            "405@a@b@c@d@e", "samsungChinaBanklink[a, b, c, d, e]", "226@1@p@n", "KunLunPay[1, p, n]",
            "876@uid", "", "877@tok", "SinaWeiboLogin[uid, tok]", "976@tok2", "TencentWeiboLogin[uid, tok2]",
            "55", "notifyopen[]", "56", "notifyclose[]", "588", "kefuApp[]", "999@http://localhost/wg",
            "checkwg[http://localhost/wg]", "221@a@b", "startSDKPayFlow[a@b]", "556@a@b", "vnpaymentGoogle[a, b]"};
        for (int i = 0; i < cases.length; i += 2) {
            String message = cases[i];
            // The message prefix is the same for every channel call, so only the call text varies
            // per case.
            String expected = cases[i + 1].isEmpty() ? "" : "no channel SDK in this build::" + cases[i + 1];
            String out = printed(() -> Game.message(message), expected);
            assertTrue(message + " -> " + out, out.contains(expected));
        }
    }
}
