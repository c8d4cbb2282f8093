package com.jalveno.client;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start on this host (README): launches the manifest's launcher activity, lets the
 * start run, writes a screenshot of the window (target/start.png, or -Dstart.png=FILE) and prints
 * the texts on screen. Not part of the test run; `-Dtest=Start` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        AppHost.boot();
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runUntil(Long.getLong("start.millis", 20000), () -> AppHost.texts(a).size() > 0);
        AppHost.runUntil(1000, () -> false);
        File png = new File(System.getProperty("start.png", "target/start.png"));
        AppHost.screenshot(a, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
        for (String t : AppHost.texts(a)) System.out.println("| " + t);
    }
}
