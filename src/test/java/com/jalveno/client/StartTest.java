/*
 * Launches MainActivity against InternetStandIn, whose static fields gate, reason, online and
 * minVer the tests set before or during a run, and whose reports list records what the app sent.
 * Each test checks one outcome of the start: the main shell with its tabs, the closed screen with
 * its reason, the no-internet screen, the recheck that closes a running app, and the update
 * banner. launch() waits until any of the three end-state texts shows, so assertions run on a
 * settled screen.
 */
package com.jalveno.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.InternetStandIn;

/** The start and the gate, against the internet and admin stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class StartTest {
    static final String HOME_TAB = "خانه", SERVERS_TAB = "سرورها", STATS_TAB = "آمار";
    static final String NO_INTERNET = "دسترسی به اینترنت نداری", CLOSED = "App Access Closed";

    @Before
    public void setUp() throws Exception {
        AppHost.freshStart();
    }

    static MainActivity launch() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The result of runUntil is not checked here; each test asserts the screen it expects.
        AppHost.runUntil(20000, () -> AppHost.shows(a, HOME_TAB) || AppHost.shows(a, CLOSED) || AppHost.shows(a, NO_INTERNET));
        return a;
    }

    @Test
    public void openGateReportsTheStartAndBuildsTheMainShell() throws Exception {
        MainActivity a = launch();
        assertTrue(AppHost.shows(a, "Vex"));
        // An open start sends exactly one report, with event "open".
        assertEquals(1, InternetStandIn.reports.size());
        assertEquals("open", InternetStandIn.reports.get(0).getString("event"));
        // The update banner stays hidden while minVer is not raised.
        assertFalse(AppHost.shows(a, "منتشر شده"));
        AppHost.tap(a, SERVERS_TAB);
        assertTrue(a.getScreenServers().isShown());
        AppHost.tap(a, STATS_TAB);
        assertTrue(a.getScreenStats().isShown());
        // Settings is reached from the gear button, not from a tab.
        a.getGearBtn().performClick();
        assertTrue(a.getScreenSettings().isShown());
        AppHost.tap(a, HOME_TAB);
        assertTrue(a.getScreenHome().isShown());
    }

    @Test
    public void closedGateShowsTheReasonAndTryAgainChecksAgain() throws Exception {
        // Set before launch so the first check already finds the gate closed.
        InternetStandIn.gate = "closed";
        InternetStandIn.reason = "Back after maintenance";
        MainActivity a = launch();
        assertTrue(AppHost.shows(a, CLOSED));
        assertTrue(AppHost.shows(a, "Back after maintenance"));
        AppHost.tap(a, "Telegram Channel");
        Intent tg = shadowOf(a).getNextStartedActivity();
        assertEquals("tg://resolve?domain=example_channel", tg.getDataString());
        // Reopened before Try Again, so the next check lets the app through to home.
        InternetStandIn.gate = "open";
        AppHost.tap(a, "Try Again");
        assertTrue(AppHost.runUntil(20000, () -> AppHost.shows(a, HOME_TAB)));
    }

    @Test
    public void noInternetShowsItsScreenAndRetryChecksAgain() throws Exception {
        InternetStandIn.online = false;
        MainActivity a = launch();
        assertTrue(AppHost.shows(a, NO_INTERNET));
        // Offline, the start sends no report.
        assertTrue(InternetStandIn.reports.isEmpty());
        InternetStandIn.online = true;
        AppHost.tap(a, "تلاش دوباره");
        assertTrue(AppHost.runUntil(20000, () -> AppHost.shows(a, HOME_TAB)));
    }

    @Test
    public void theFiveMinuteRecheckClosesARunningApp() throws Exception {
        MainActivity a = launch();
        InternetStandIn.gate = "closed";
        InternetStandIn.reason = "Closed by the admin";
        // Four minutes with the gate closed leave the app on home, so the recheck has not run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // The condition is always false, so this just lets background work run for the whole
        // limit.
        AppHost.runUntil(1000, () -> false);
        assertTrue(AppHost.shows(a, HOME_TAB));
        // One more minute reaches five, and the recheck shows the closed screen with the new
        // reason.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(AppHost.runUntil(10000, () -> AppHost.shows(a, "Closed by the admin")));
    }

    @Test
    public void updateBannerOpensTheDownloadAndItsDismissalIsRemembered() throws Exception {
        // With minVer 5 the banner shows; after its dismissal a new launch hides it, and minVer 6
        // shows it again, so the dismissal holds only for the value it was made at.
        InternetStandIn.minVer = 5;
        MainActivity a = launch();
        assertTrue(AppHost.shows(a, "منتشر شده"));
        AppHost.tap(a, "دانلود");
        assertEquals("https://downloads.example/apk", shadowOf(a).getNextStartedActivity().getDataString());
        AppHost.tap(a, "✕");
        assertFalse(AppHost.shows(a, "منتشر شده"));
        MainActivity again = launch();
        assertTrue(AppHost.shows(again, HOME_TAB));
        assertFalse(AppHost.shows(again, "منتشر شده"));
        InternetStandIn.minVer = 6;
        assertTrue(AppHost.shows(launch(), "منتشر شده"));
    }
}
