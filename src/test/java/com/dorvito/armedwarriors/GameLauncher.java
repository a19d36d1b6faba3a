/*
 * A run rather than a check: it starts the game through Game.start, then prints the window's view
 * tree with visibility, size and any text. It also draws the decor view into a bitmap and saves it
 * as PNG. NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.dorvito.armedwarriors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command (mvn -q test -Pstart): starts the game as Android would, prints the screen, writes target/game.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLauncher {

    @Test
    public void start() throws Exception {
        GameActivity game = Game.start();
        View screen = game.getWindow().getDecorView();
        System.out.println("screen:");
        print(screen, "  ");
        // The size comes from the laid-out decor view; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/game.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void print(View v, String indent) {
        // Only TextViews add their quoted text to the line.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String shown = v.getVisibility() == View.VISIBLE ? "shown" : "hidden";
        System.out.println(indent + v.getClass().getSimpleName() + " " + shown + " " + v.getWidth() + "x" + v.getHeight() + text);
        // Depth-first walk; each level adds two spaces of indent.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
