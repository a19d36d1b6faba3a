package com.dorvito.armedwarriors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunInstallsResourcesLoadsEngineAndShowsGameView() throws Exception {
        GameActivity game = Game.start();
        String path = Game.resPath();
        assertTrue(new File(path, "words.txt").exists());
        assertTrue(new File(path, "fonts/wqymhei.ttc").length() > 5000000);
        assertTrue(new File(Bridge.getDataPath(game), "libherogame.so").exists());
        HashMap<String, String> user = new HashMap<>();
        Bridge.loadProperties(path + "user.prop", user);
        assertEquals("1", user.get("initmask"));
        String log = Game.engineLog();
        assertTrue(log, log.contains("string path=herogame"));
        assertTrue(log, log.contains("result " + path));
        assertEquals(View.INVISIBLE, game.editText.getVisibility());
        assertEquals("确定", game.getString(com.dorvito.armedwarriors2.R.string.newsure));
    }
}
