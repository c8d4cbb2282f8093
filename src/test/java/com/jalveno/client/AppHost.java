package com.jalveno.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.ui.LockScreen;
import app.ui.LogUtils;
import app.ui.ProxyUtils;

import standin.InternetStandIn;

/** The pieces of the host that Android gives an app and Robolectric does not, for the start and the tests. */
public final class AppHost {
    private AppHost() {}

    /** The internet stand-in up, and the content providers that Android creates at process start. */
    public static void boot() throws Exception {
        InternetStandIn.start();
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.jalveno.client.androidx-startup");
    }

    /**
     * A test's start: the host booted, the stand-in back to its defaults, and the app's statics as
     * a new process has them (Robolectric keeps statics from test to test).
     */
    public static void freshStart() throws Exception {
        boot();
        InternetStandIn.reset();
        LockScreen.prefs = null;
        LockScreen.showing = false;
        LockScreen.lastRxTotal = 0L;
        LockScreen.lastTxTotal = 0L;
        ProxyUtils.freePingRunning = false;
        LogUtils.clearLog();
    }

    /** Lets the main looper and the app's threads run, in step with real time, until done or the time is up. */
    public static boolean runUntil(long maxMillis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    private static ServiceController<VexVpnService> vpn;

    /**
     * Android's side of starting the app's VPN service: the start intents sent so far go to the
     * running VexVpnService, created on the first one and again after it stopped itself.
     */
    public static VexVpnService serve() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (vpn == null || vpn.get().getApplication() != RuntimeEnvironment.getApplication() || shadowOf(vpn.get()).isStoppedBySelf()) {
                vpn = Robolectric.buildService(VexVpnService.class, i).create();
            }
            vpn.get().onStartCommand(i, 0, 1);
        }
        return vpn == null || vpn.get().getApplication() != RuntimeEnvironment.getApplication() ? null : vpn.get();
    }

    /** runUntil, with the service's start intents delivered as they come. */
    public static boolean runServing(long maxMillis, BooleanSupplier done) throws InterruptedException {
        return runUntil(maxMillis, () -> { serve(); return done.getAsBoolean(); });
    }

    /** The texts of the shown TextViews (buttons included), in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }

    /** The first shown view whose text is the given text, else the first that contains it. */
    public static View find(View v, String text) {
        View exact = find(v, text, true);
        return exact != null ? exact : find(v, text, false);
    }

    private static View find(View v, String text, boolean exact) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if (exact ? t.equals(text) : t.contains(text)) return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text, exact);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** A user's tap on the shown text: the first clickable view from it up takes the click. */
    public static void tap(Activity a, String text) {
        View v = find(a, text);
        if (v == null) throw new AssertionError("not on screen: " + text + " in " + texts(a));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean shows(Activity a, String text) {
        return find(a, text) != null;
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    public static void screenshot(Activity a, File file) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
