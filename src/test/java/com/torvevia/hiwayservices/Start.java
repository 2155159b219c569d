/*
 * Shows the app's home screen once, from a plain main method. main runs this class's single test
 * with JUnitCore, prints each failure's trace and exits with 0 on success or 1 otherwise, so the
 * class can be started as a program. Native graphics mode and the fixed 360x640dp xhdpi qualifier
 * give the window a real size and real pixels to draw.
 */
package com.torvevia.hiwayservices;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the office server's stand-in on this machine, the app under Robolectric signed
 * in as Alex Driver, and its home screen, whose texts are printed and whose picture goes to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void showHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The sleep, then idling the main looper, let work posted to the main thread during setup
        // finish before the screen is read.
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        View decor = home.getWindow().getDecorView();
        print(decor);
        // At xhdpi's density factor of 2, the 360x640dp screen is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen written to target/home.png");
    }

    /**
     * Walks the view tree depth first in child order. A TextView, including subclasses such as
     * Button, is printed only when it and all its ancestors are visible.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
