/*
 * Drives MainActivity and VexVpnService end to end under Robolectric. Each test resets the app and
 * InternetStandIn through AppHost.freshStart, launches the activity, presses power and answers the
 * VPN consent, then lets AppHost.runServing hand start intents to the service until the connection
 * state settles. Assertions read the tunnel ShadowVpnBuilder recorded, the shown texts,
 * notification 1 and the reports InternetStandIn collected. Tests change InternetStandIn's public
 * fields (online, gate, freeServers, exit country) mid-run to drive the failure and stop paths.
 */
package com.jalveno.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.ui.ServerStore;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.InternetStandIn;

/** Connecting through the core and the VPN service, home and stats. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class ConnectTest {
    /**
     * The raw link of the one server on the admin list that launchWithFreeServer sets up; the
     * first test checks that the selected server is named Free-NL, so connecting picked it from
     * that list.
     */
    static final String FREE = "vless://0f3c6a52-8d1e-4a8e-9d6b-2f1c3e4a5b6c@127.0.0.1:443?security=tls&sni=example.com#Free-NL";
    /**
     * The home screen's status texts the tests look for with AppHost.shows, which tries an exact
     * match before a substring one.
     */
    static final String CONNECTED = "اتصال با موفقیت انجام شد", STOPPED = "اتصال قطع است";
    Application app;
    /**
     * Built directly by the revoke test rather than through AppHost.serve, so the After hook has
     * to stop it on its own; null in every other test.
     */
    VexVpnService restarted;

    @Before
    public void setUp() throws Exception {
        // Must run first: it boots InternetStandIn and clears the app statics that Robolectric
        // carries over from the previous test.
        AppHost.freshStart();
        app = RuntimeEnvironment.getApplication();
        // Granting notifications up front keeps the permission request out of the connect flow, so
        // power() only has to answer the VPN consent.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** What a test leaves running is stopped, so the next starts from a stopped service. */
    @After
    public void stopTheService() {
        // serve() first delivers any start intents still pending, then returns the live instance
        // or null when none was created for this application.
        for (VexVpnService s : new VexVpnService[]{AppHost.serve(), restarted}) if (s != null) s.stopVpn(null, false);
    }

    MainActivity launch() throws Exception {
        // setup() takes the activity through create, start and resume; the wait then lasts until
        // the home tab's label is on screen, at most 20 s.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runUntil(20000, () -> AppHost.shows(a, "خانه"));
        return a;
    }

    /** A free server on the admin's list; the app started and its list fetched. */
    MainActivity launchWithFreeServer() throws Exception {
        InternetStandIn.freeServers = new JSONArray().put(new JSONObject().put("id", "f1").put("name", "Free-NL").put("proto", "vless").put("raw", FREE));
        MainActivity a = launch();
        // Polls a new ServerStore until its free list is non-empty, so the test goes on only once
        // the app's fetch of the list has reached the store.
        AppHost.runUntil(10000, () -> !new ServerStore(app).freeServers.isEmpty());
        return a;
    }

    /** A user server added and selected. */
    static void selectServer(ServerStore st, String raw) {
        // addServer returns the new server, and selecting its id makes power() connect to this
        // link instead of a free one.
        st.setSelectedId(st.addServer(raw, "Mine", "trojan").getId());
    }

    /** The power button, with the VPN consent a user gives, until the state settles. */
    VexVpnService power(MainActivity a) throws Exception {
        a.getHomeUi().power.performClick();
        // Idling runs the click handler, so the consent request it starts is recorded before the
        // loop reads it.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            // Only intents without an action are answered, with RESULT_OK, as the user's VPN
            // consent; any other started activity is left without a result.
            if (r.intent.getAction() == null) shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        }
        // Waits up to 20 s for the state to leave "connecting", delivering service start intents
        // meanwhile; it may settle on "connected" or "stopped".
        AppHost.runServing(20000, () -> !"connecting".equals(a.getConnectionState()));
        return AppHost.serve();
    }

    Notification notification() {
        // Notification id 1 is the one the tests read as the VPN service's foreground
        // notification.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    static String text(Notification n) {
        // String.valueOf turns a missing big text into "null" instead of throwing, so polling
        // checks such as startsWith just fail until the text appears.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void powerConnectsTheBestFreeServerShowsLiveStatsAndTheNotificationStopsIt() throws Exception {
        MainActivity a = launchWithFreeServer();
        VexVpnService s = power(a);
        assertTrue(AppHost.shows(a, CONNECTED));
        assertEquals("Free-NL", new ServerStore(app).getSelectedServer().getName());
        // The tunnel the core opened through the service.
        ShadowVpnBuilder tun = ShadowVpnBuilder.last;
        // A /30 address, MTU 1500 and the default route; the app's own package is disallowed, so
        // its own traffic goes around the tunnel.
        assertEquals(Arrays.asList("172.19.0.1/30"), tun.addresses);
        assertEquals(1500, tun.mtu);
        assertTrue(tun.routes.contains("0.0.0.0/0"));
        assertEquals(Collections.singletonList(app.getPackageName()), tun.disallowed);
        // Exit IP card: the address the admin server saw.
        assertTrue(AppHost.runUntil(10000, () -> "127.0.0.1".equals(a.getHomeUi().exitIp.getText().toString())));
        assertTrue(AppHost.shows(a, "Netherlands"));
        // Stats tab: the internet test button, then live figures from the core's traffic API.
        AppHost.tap(a, "آمار");
        AppHost.tap(a, "تست اینترنت");
        // All three must hold at once: the internet test passed (state 1), the graph has points
        // and the service's download snapshot is above zero.
        assertTrue(AppHost.runServing(20000, () -> a.getNetState() == 1 && a.getStatsUi().graph.count > 0 && VexVpnService.snapTDn > 0));
        // A predicate that is never true makes runUntil a plain 300 ms wait, so the labels refresh
        // before they are read.
        AppHost.runUntil(300, () -> false);
        assertTrue(AppHost.shows(a, "متصل است"));
        assertNotEquals("—", a.getStatsUi().peakText.getText().toString());
        assertNotEquals("—", a.getStatsUi().avgText.getText().toString());
        assertNotEquals("0 B", a.getStatsUi().lifeFree.getText().toString());
        // The regex needs the total to begin with a digit from 1 to 9, so a zero total fails.
        assertTrue(a.getHomeUi().dnTotal.getText().toString().matches("کل: [1-9].*"));
        // The foreground notification, on its channel, shows the speeds; its stop action stops.
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("vex_vpn"));
        assertTrue(AppHost.runUntil(3000, () -> text(notification()).startsWith("↓ ")));
        // Sending the first action's PendingIntent queues a start intent for the service, which
        // runServing then delivers.
        notification().actions[0].actionIntent.send();
        assertTrue(AppHost.runServing(5000, () -> "stopped".equals(a.getConnectionState())));
        AppHost.tap(a, "خانه");
        assertTrue(AppHost.shows(a, STOPPED));
        assertNull(s.getEngine());
        // The free traffic of the session is reported to the admin server, once.
        assertTrue(AppHost.runUntil(5000, () -> !InternetStandIn.trafficReports.isEmpty()));
        // Another second of waiting after the first report, so a duplicate report would be seen by
        // the size check.
        AppHost.runUntil(1000, () -> false);
        assertEquals(1, InternetStandIn.trafficReports.size());
        assertEquals("free", InternetStandIn.trafficReports.get(0).getString("kind"));
        assertTrue(InternetStandIn.trafficReports.get(0).getLong("bytes") > 0);
    }

    @Test
    public void aFailedInternetTestAndAFailingServerShowTheirReasons() throws Exception {
        ServerStore st = new ServerStore(app);
        selectServer(st, "trojan://secret@127.0.0.1:443?sni=example.com#Mine");
        // Saved before launch so the app starts with the automatic internet test off.
        st.settings.setAutoNetTest(false);
        st.saveSettings();
        MainActivity a = launch();
        power(a);
        // Without the automatic test, the internet is tested on request only.
        AppHost.runServing(2000, () -> false);
        // Two seconds of serving while still at state 0 shows that no test ran unasked.
        assertEquals(0, a.getNetState());
        AppHost.tap(a, "آمار");
        AppHost.tap(a, "تست اینترنت");
        assertTrue(AppHost.runServing(15000, () -> a.getNetState() == 1));
        // With InternetStandIn offline the next test fails (state 2); up to 45 s is allowed for
        // it.
        InternetStandIn.online = false;
        AppHost.tap(a, "تست اینترنت");
        assertTrue(AppHost.runServing(45000, () -> a.getNetState() == 2));
        AppHost.runUntil(300, () -> false);
        assertTrue(AppHost.shows(a, "متصل — بدون اینترنت"));
        String msg = text(notification());
        assertTrue(msg, msg.startsWith("ترافیک از سرور رد نشد ("));
        // indexOf from position 1 must be -1, so the failure text appears once, at the start, and
        // is not repeated inside the message.
        assertEquals(msg, msg.indexOf("ترافیک از سرور رد نشد", 1), -1);
        AppHost.tap(a, "خانه");
        a.getHomeUi().power.performClick();
        AppHost.runServing(5000, () -> "stopped".equals(a.getConnectionState()));
        // A server whose link the core can't use: the error dialog with the reason and the log hint.
        InternetStandIn.online = true;
        // Port 99999 is above 65535, so the core refuses the link and the state goes back to
        // stopped with the error dialog.
        selectServer(a.getStore(), "trojan://secret@127.0.0.1:99999#Broken");
        power(a);
        assertEquals("stopped", a.getConnectionState());
        String dialog = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(dialog, dialog.contains("اتصال برقرار نشد: پورت نامعتبر است"));
        assertTrue(dialog, dialog.contains("«جزئیات خطا» را باز کن"));
        // A server nothing listens on: it connects, then the internet test fails with the core's dial error.
        int port;
        // Binding port 0 gets a free port and closing the socket leaves nothing listening on it;
        // the tunnel still comes up, and only the test traffic hits the dial error.
        try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
        selectServer(a.getStore(), "trojan://secret@127.0.0.1:" + port + "#Down");
        power(a);
        assertEquals("connected", a.getConnectionState());
        AppHost.tap(a, "آمار");
        AppHost.tap(a, "تست اینترنت");
        assertTrue(AppHost.runServing(45000, () -> a.getNetState() == 2));
        msg = text(notification());
        assertTrue(msg, msg.startsWith("ترافیک از سرور رد نشد (") && msg.contains("\nهسته: ") && msg.contains("dial tcp 127.0.0.1:" + port));
        // The hints: the more specific match wins.
        VexVpnService s = AppHost.serve();
        // "tls handshake timeout" also contains "timeout", yet it gets the TLS hint; text that
        // matches nothing gives null.
        assertTrue(s.hintFor("tls handshake timeout").startsWith("TLS handshake"));
        assertTrue(s.hintFor("dial tcp: i/o timeout").startsWith("سرور پاسخ نداد"));
        assertTrue(s.hintFor("x509: certificate signed by unknown authority").contains("گواهی"));
        assertNull(s.hintFor("something else"));
    }

    @Test
    public void perAppModesShapeTheTunnel() throws Exception {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        // Only the browser is installed; "org.example.gone" stays missing.
        shadowOf(app.getPackageManager()).installPackage(browser);
        selectServer(new ServerStore(app), "trojan://secret@127.0.0.1:443#Mine");
        ServerStore st = new ServerStore(app);
        st.settings.setPerAppMode(1);
        st.settings.setPerAppPackages(new LinkedHashSet<>(Arrays.asList("org.example.browser", "org.example.gone")));
        st.saveSettings();
        MainActivity a = launch();
        power(a);
        assertEquals("connected", a.getConnectionState());
        // Mode 1 allows just the listed packages that are installed, so the missing one is dropped
        // and nothing is disallowed.
        assertEquals(Collections.singletonList("org.example.browser"), ShadowVpnBuilder.last.allowed);
        assertTrue(ShadowVpnBuilder.last.disallowed.isEmpty());
        a.getHomeUi().power.performClick();
        AppHost.runServing(5000, () -> "stopped".equals(a.getConnectionState()));
        // Changed on the live store without saveSettings; the next connect uses it and disallows
        // the app's own package first, then the listed one.
        a.getStore().settings.setPerAppMode(2);
        power(a);
        assertEquals("connected", a.getConnectionState());
        assertTrue(ShadowVpnBuilder.last.allowed.isEmpty());
        assertEquals(Arrays.asList(app.getPackageName(), "org.example.browser"), ShadowVpnBuilder.last.disallowed);
    }

    @Test
    public void revokingStopsAndTheServiceRestartedBySystemReconnects() throws Exception {
        selectServer(new ServerStore(app), "trojan://secret@127.0.0.1:443#Mine");
        // Clearing both makes the exit IP lookup return an address with no country.
        InternetStandIn.exitCountry = null;
        InternetStandIn.exitCode = null;
        MainActivity a = launch();
        // onRevoke is what the system calls when the VPN permission is taken away; the home screen
        // should then show STOPPED.
        power(a).onRevoke();
        AppHost.runUntil(1000, () -> false);
        assertTrue(AppHost.shows(a, STOPPED));
        // The system restarts the sticky service without an intent.
        restarted = Robolectric.buildService(VexVpnService.class).create().get();
        // A null intent is how the system restarts a sticky service; this new instance has to
        // reconnect using the saved selection.
        restarted.onStartCommand(null, 0, 2);
        assertTrue(AppHost.runServing(20000, () -> AppHost.shows(a, CONNECTED)));
        // An exit IP without a country: the globe and the unknown-country text.
        assertTrue(AppHost.runUntil(10000, () -> "127.0.0.1".equals(a.getHomeUi().exitIp.getText().toString())));
        assertTrue(AppHost.shows(a, "🌐"));
        assertTrue(AppHost.shows(a, "نامشخص"));
    }

    @Test
    public void aClosedGateOrARemovedFreeServerStopsTheTunnel() throws Exception {
        // The app's own free-list refresh is off: the service's minute watch is what notices.
        ServerStore st = new ServerStore(app);
        st.settings.setFreeRefreshSec(0);
        // Saved before launch so the app starts with its own free-list refresh off.
        st.saveSettings();
        MainActivity a = launchWithFreeServer();
        power(a);
        assertEquals("connected", a.getConnectionState());
        InternetStandIn.gate = "closed";
        // Up to 70 s because the service checks once a minute.
        assertTrue(AppHost.runServing(70000, () -> "stopped".equals(a.getConnectionState())));
        InternetStandIn.gate = "open";
        power(a);
        assertEquals("connected", a.getConnectionState());
        InternetStandIn.freeServers = new JSONArray();
        assertTrue(AppHost.runServing(70000, () -> "stopped".equals(a.getConnectionState())));
        // This toast text differs from the one the app's own refresh shows in the next test, so it
        // tells which path stopped the tunnel.
        assertEquals("این سرور رایگان دیگر در دسترس نیست؛ اتصال قطع شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAppsFreeRefreshStopsWhenTheConnectedFreeServerIsGone() throws Exception {
        MainActivity a = launchWithFreeServer();
        power(a);
        assertEquals("connected", a.getConnectionState());
        InternetStandIn.freeServers = new JSONArray();
        // Advancing the main looper's clock by 61 s fires the app's minute refresh without waiting
        // in real time; runServing then lets the fetch and the stop finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        assertTrue(AppHost.runServing(10000, () -> "stopped".equals(a.getConnectionState())));
        assertEquals("این سرور رایگان حذف شد — اتصال قطع شد", ShadowToast.getTextOfLatestToast());
    }
}
