/*
 * Robolectric tests of the game's startup. They cover the first run, which installs resources,
 * loads the engine and shows the game view, and a direct copy of the resource pack with a progress
 * dialog. They also cover later launches, which copy again only when the APK's version is newer,
 * the dialog that each failure ends in, and the repair prompt. Most tests go through Game helpers
 * to start the app and read its resource path and engine log. launchToDialog lets a test launch an
 * activity and wait until a new alert dialog with a given message appears.
 */
package com.dorvito.armedwarriors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.dorvito.armedwarriors2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** An APK that carries no engine library parts. */
    public static class NoEngine extends GameActivity {
        @Override
        public boolean saveLibrary() {
            // Returning false makes startup act as if the engine library could not be saved, which
            // failuresEndInTheirDialogs expects to end in the libloadfail dialog.
            return false;
        }
    }

    /** Starts the activity and waits for a new dialog whose message holds the text. */
    private static GameActivity launchToDialog(Class<? extends GameActivity> cls, String text) {
        // The latest dialog is noted before launching so the wait below only accepts a dialog this
        // launch created, not a matching one left over from an earlier launch in the same test.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        GameActivity game = Robolectric.buildActivity(cls).setup().get();
        // The wait only needs the message to contain the text, but the assertion below requires an
        // exact match, so extra words in the message still fail.
        Game.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(text));
        assertEquals(text, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return game;
    }

    private static String text(int id) {
        // Resolves the string resource against the application, so the expected text follows
        // whichever resources the test runs with.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void firstRunInstallsResourcesLoadsEngineAndShowsGameView() throws Exception {
        GameActivity game = Game.start();
        String path = Game.resPath();
        assertTrue(new File(path, "words.txt").exists());
        // The size check over 5,000,000 bytes shows the font was written in full rather than
        // created empty or cut short.
        assertTrue(new File(path, "fonts/wqymhei.ttc").length() > 5000000);
        assertTrue(new File(Bridge.getDataPath(game), "libherogame.so").exists());
        HashMap<String, String> user = new HashMap<>();
        Bridge.loadProperties(path + "user.prop", user);
        // A finished first run leaves initmask at "1" in user.prop.
        assertEquals("1", user.get("initmask"));
        String log = Game.engineLog();
        assertTrue(log, log.contains("string path=herogame"));
        assertTrue(log, log.contains("result " + path));
        assertEquals(View.INVISIBLE, game.editText.getVisibility());
        assertEquals("确定", game.getString(com.dorvito.armedwarriors2.R.string.newsure));
    }

    @Test
    public void fullResourcePackIsCopiedWithProgress() throws Exception {
        // The activity is only built, not started; it goes into BaseActivity's static fields along
        // with the file count and progress dialog before initRes, and the checks at the end read
        // that dialog and that activity's preferences.
        BaseActivity.main = Robolectric.buildActivity(GameActivity.class).get();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pack");
        // The destination is passed as a prefix ending in the separator, so file names are
        // appended directly.
        ResApkManager rm = new ResApkManager(RuntimeEnvironment.getApplication().getAssets(), dir + File.separator);
        BaseActivity.iFileCount = rm.getfileCount();
        BaseActivity.pd = new ProgressDialog(BaseActivity.main);
        BaseActivity.pd.show();
        rm.initRes();
        // Runs work posted to the main looper, such as the dialog dismissal checked below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("version=1.0.1\n", new String(Files.readAllBytes(new File(dir, "version0.prop").toPath())));
        assertTrue(new File(dir, "libs/libherogame0.so").exists());
        assertTrue(new File(dir, "fonts/wqymhei9.ttc").exists());
        assertFalse(new File(dir, "game.prop").exists());
        // The expected file count leaves out files ending in "ttc", so the fonts are not part of
        // iFileCount.
        assertEquals(BaseActivity.iFileCount, Files.walk(dir.toPath())
                .filter(p -> Files.isRegularFile(p) && !p.toString().endsWith("ttc")).count());
        assertFalse(BaseActivity.pd.isShowing());
        // The default passed is true, so this passes only if the copy stored isGameFir as false.
        assertFalse(BaseActivity.main.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("isGameFir", true));
    }

    @Test
    public void laterRunCopiesOnlyForNewerApkResources() throws Exception {
        Game.start();
        // The marker file does not come from the APK, so its survival shows a launch did not copy
        // the resources again.
        File marker = new File(Game.resPath(), "marker");
        assertTrue(marker.createNewFile());
        Game.launch();
        assertTrue(marker.exists());
        // Writing an older version makes the APK's resources newer, so the next launch copies
        // again, which removes the marker and puts the font back.
        Files.write(new File(Game.resPath(), "version.prop").toPath(), "version=1.0.0\n".getBytes());
        Game.launch();
        assertFalse(marker.exists());
        assertTrue(new File(Game.resPath(), "fonts/wqymhei.ttc").exists());
    }

    @Test
    public void failuresEndInTheirDialogs() throws Exception {
        // Each launch below changes one condition and expects its own dialog: storage removed, 100
        // MB free, no engine library, then a deleted font.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        launchToDialog(GameActivity.class, text(R.string.sdcardfail));
        Game.device(100);
        launchToDialog(GameActivity.class, "SD卡剩余空间不足300m，当前剩余空间：100m");
        Game.device(Game.FREE_MB);
        launchToDialog(NoEngine.class, text(R.string.libloadfail));
        // A full start first, so the deleted font is the only fault left for the last launch.
        Game.start();
        assertTrue(new File(Game.resPath(), "fonts/wqymhei.ttc").delete());
        launchToDialog(GameActivity.class, text(R.string.resfail));
    }

    @Test
    public void initmaskPastBoundAsksToRepair() throws Exception {
        Game.start();
        String path = Game.resPath();
        // Both buttons are tried; each pass rewrites initmask to Integer.MAX_VALUE because the
        // first pass's run may change user.prop.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            Files.write(new File(path, "user.prop").toPath(), "initmask=2147483647\n".getBytes());
            GameActivity game = launchToDialog(GameActivity.class, text(R.string.librepair));
            assertFalse(game.mGLView.isShown());
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            Game.idleUntil(() -> game.mGLView.isShown());
            assertTrue(game.mGLView.isShown());
            // The positive button means repair: words.txt is then gone and the renderer reports
            // isFinish; with the negative button the resources stay and isFinish is false.
            boolean repair = button == AlertDialog.BUTTON_POSITIVE;
            assertEquals(!repair, new File(path, "words.txt").exists());
            assertEquals(repair, game.mGLView.mRenderer.isFinish);
        }
    }
}
