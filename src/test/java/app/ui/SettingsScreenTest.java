/*
 * Drives the settings screen of MainActivity under Robolectric and checks each setting where the
 * app uses it. Each test starts with AppHost.freshStart; some first save a selected server through
 * a new ServerStore, then launch the activity, open settings with the gear button and flip switch
 * rows, pick spinner positions or type into fields. Results are read back from a newly built
 * ServerStore, from the JSON config of the service start that the power button triggers, and from
 * static state of VexVpnService. connect grants the notification permission and presses power, and
 * started answers the VPN consent request first when the activity asks for one.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalveno.client.AppHost;
import com.jalveno.client.MainActivity;
import com.jalveno.client.VexSettings;
import com.jalveno.client.VexVpnService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import standin.InternetStandIn;

/** The settings screen: each setting saved and read where the app uses it, per-app, tools, theme. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class SettingsScreenTest {
    /**
     * Used for the shadows of started services and granted permissions, and to build ServerStore
     * instances that read what the activity has saved.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.freshStart();
    }

    /**
     * Each call builds a new activity, so calling it again shows what survives a restart.
     */
    static MainActivity launch() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runUntil(20000, () -> AppHost.shows(a, "خانه"));
        return a;
    }

    /**
     * The condition never holds, so the 300 ms run only lets posted UI work finish.
     */
    static void tap(View v) throws Exception {
        v.performClick();
        AppHost.runUntil(300, () -> false);
    }

    static void tap(Activity a, String text) throws Exception {
        tap(AppHost.find(a, text));
    }

    /** A settings row with a switch, found by its title; a click on it flips the switch. */
    static ViewGroup row(Activity a, String title) {
        // The title sits two levels below the clickable row, so a change to the row's nesting
        // breaks this lookup.
        return (ViewGroup) AppHost.find(a, title).getParent().getParent();
    }

    /**
     * Collects matches into out in layout order, so a spinner's index is its position on the
     * screen.
     */
    static <T extends View> List<T> all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /**
     * The pause lets the selection listener save the choice before the caller reads it back.
     */
    static void select(List<Spinner> spinners, int which, int position) throws Exception {
        spinners.get(which).setSelection(position);
        AppHost.runUntil(300, () -> false);
    }

    /** Types into a settings field and moves the focus on, which commits it. */
    static void enter(EditText field, String text, View next) throws Exception {
        // Focusing another view after the text is set is what fires the commit, as the MTU and DNS
        // checks below depend on.
        field.requestFocus();
        field.setText(text);
        next.requestFocus();
        AppHost.runUntil(100, () -> false);
    }

    /** Power on the home screen with VPN consent given; the payload the service is started with. */
    JSONObject connect(MainActivity a) throws Exception {
        // With the permission granted, no permission request comes between the power tap and the
        // service start.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        tap(a, "خانه");
        tap(a.getHomeUi().power);
        return started(a);
    }

    /** The payload of the service start that the activity asked for, after VPN consent if asked. */
    JSONObject started(MainActivity a) throws Exception {
        // A null service means the consent activity was started instead; the loop skips started
        // activities whose intent has an action until it reaches the one with none, then answers
        // it with RESULT_OK.
        Intent service = shadowOf(app).getNextStartedService();
        if (service == null) { // VPN consent asked first
            Intent consent;
            while ((consent = shadowOf(a).getNextStartedActivityForResult().intent).getAction() != null) { }
            shadowOf(a).receiveResult(consent, Activity.RESULT_OK, null);
            AppHost.runUntil(300, () -> false);
            service = shadowOf(app).getNextStartedService();
        }
        // The config extra holds the connect payload as JSON text.
        assertEquals("com.jalveno.client.START", service.getAction());
        return new JSONObject(service.getStringExtra("config"));
    }

    void addServer() {
        // The server is saved and selected before launch, so the activity finds it when it starts.
        ServerStore st = new ServerStore(app);
        st.setSelectedId(st.addServer("trojan://p@b.example:443#B", "B", "trojan").getId());
    }

    @Test
    public void everySettingIsSavedAndReachesTheConnectPayload() throws Exception {
        addServer();
        MainActivity a = launch();
        a.getGearBtn().performClick();
        AppHost.runUntil(300, () -> false);
        for (String t : new String[]{"زیرکی ترافیک", "پروتکل IPv6", "دور زدن شبکه", "Mux (", "پدینگ Mux", "TCP Fast Open",
                "رد کردن تأیید گواهی", "اتصال مجدد خودکار", "تست خودکار اینترنت", "نمایش سرعت زنده"}) {
            tap(row(a, t));
        }
        List<Spinner> spinners = all(a.getScreenSettings(), Spinner.class, new ArrayList<>());
        // These picks are the ones the expected settings below require: spinner 0 at 3 gives
        // ipv6_only, spinner 1 at 2 gives debug, spinner 2 at 0 gives a ping timeout of 2.
        select(spinners, 0, 3);
        select(spinners, 1, 2);
        select(spinners, 2, 0);
        SettingsBuilder s = a.getSettingsUi();
        // MTU is clamped: 100 becomes 1280, empty becomes 1500, and 99999 becomes 9000.
        enter(s.mtuEdit, "100", s.dnsEdit);
        assertEquals("1280", s.mtuEdit.getText().toString());
        enter(s.mtuEdit, "", s.dnsEdit);
        assertEquals("1500", s.mtuEdit.getText().toString());
        enter(s.mtuEdit, "99999", s.dnsEdit);
        assertEquals("9000", s.mtuEdit.getText().toString());
        // A blank DNS is saved as 1.1.1.1.
        enter(s.dnsEdit, "  ", s.mtuEdit);
        assertEquals("1.1.1.1", new ServerStore(app).settings.getDns());
        // Tapping a preset sets both the stored DNS and the field.
        tap(a, "9.9.9.9");
        assertEquals("DNS روی 9.9.9.9 تنظیم شد", ShadowToast.getTextOfLatestToast());
        assertEquals("9.9.9.9", s.dnsEdit.getText().toString());

        VexSettings saved = new ServerStore(app).settings;
        VexSettings expected = new VexSettings();
        expected.setSniffing(false); expected.setIpv6(true); expected.setBypassLan(false); expected.setMux(true);
        expected.setMuxPadding(true); expected.setTcpFastOpen(true); expected.setAllowInsecure(true);
        expected.setAutoReconnect(false); expected.setAutoNetTest(false); expected.setShowNotifSpeed(false);
        expected.setDomainStrategy("ipv6_only"); expected.setLogLevel("debug"); expected.setPingTimeout(2);
        expected.setMtu(9000); expected.setDns("9.9.9.9");
        // Comparing whole VexSettings objects also checks that nothing outside these changes moved
        // from its default.
        assertEquals(expected, saved);

        JSONObject cfg = connect(a);
        assertEquals("trojan://p@b.example:443#B", cfg.getString("raw"));
        assertEquals(9000, cfg.getInt("mtu"));
        assertEquals("9.9.9.9", cfg.getString("dns"));
        assertEquals("debug", cfg.getString("logLevel"));
        assertEquals("ipv6_only", cfg.getString("domainStrategy"));
        for (String k : new String[]{"ipv6", "mux", "muxPadding", "tcpFastOpen", "allowInsecure"}) assertTrue(k, cfg.getBoolean(k));
        for (String k : new String[]{"bypassLan", "sniffing"}) assertFalse(k, cfg.getBoolean(k));
        // The settings missing from the payload are read from VexVpnService's static state
        // instead; per-app mode 0 is the default.
        assertFalse(VexVpnService.Companion.getAutoReconnect());
        assertFalse(VexVpnService.Companion.getAutoNetTest());
        assertFalse(VexVpnService.showNotifSpeed);
        assertEquals(0, VexVpnService.Companion.getPerAppMode());
    }

    @Test
    public void hapticsExitIpKeepScreenOnAndAutoConnectFollowTheirSwitches() throws Exception {
        addServer();
        MainActivity a = launch();
        a.getGearBtn().performClick();
        tap(row(a, "روشن ماندن صفحه"));
        // The vibrator is reset so only the vibration from this connect is counted.
        ShadowVibrator.reset();
        connect(a);
        // Invoking the state listener with "connected" stands for the service reporting a
        // connection, which triggers the vibration and the exit IP lookup.
        VexVpnService.Companion.getStateListener().invoke("connected", "");
        AppHost.runUntil(5000, () -> a.getHomeUi().exitInfo != null);
        Vibrator vibrator = a.getSystemService(Vibrator.class);
        assertEquals(60, shadowOf(vibrator).getMilliseconds());
        assertTrue(a.getHomeUi().root.getKeepScreenOn());
        assertEquals("127.0.0.1", a.getHomeUi().exitInfo.ip);

        tap(a.getGearBtn());
        // Turning the switch off clears keep-screen-on right away.
        tap(row(a, "روشن ماندن صفحه"));
        assertFalse(a.getHomeUi().root.getKeepScreenOn());
        VexVpnService.Companion.getStateListener().invoke("stopped", "");
        AppHost.runUntil(300, () -> false);
        tap(a.getGearBtn());
        tap(row(a, "لرزش هنگام اتصال"));
        tap(row(a, "نمایش آی‌پی خروجی"));
        ShadowVibrator.reset();
        connect(a);
        VexVpnService.Companion.getStateListener().invoke("connected", "");
        AppHost.runUntil(2000, () -> false);
        // With haptics and exit IP both off, a connect neither vibrates nor looks up the exit IP.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        assertNull(a.getHomeUi().exitInfo);

        // auto-connect on opening
        tap(a.getGearBtn());
        tap(row(a, "اتصال خودکار هنگام باز شدن"));
        MainActivity again = launch();
        AppHost.runUntil(1000, () -> false);
        // With auto-connect on, a newly launched activity starts the service by itself with the
        // selected server, B.
        assertEquals("B", started(again).getString("name"));
    }

    @Test
    public void freeServersRefreshAtTheChosenInterval() throws Exception {
        MainActivity a = launch();
        a.getGearBtn().performClick();
        AppHost.runUntil(300, () -> false);
        List<Spinner> spinners = all(a.getScreenSettings(), Spinner.class, new ArrayList<>());
        // Spinner 3 at position 0 stores a 30 s refresh interval; position 3 stores 0.
        select(spinners, 3, 0);
        assertEquals(30, new ServerStore(app).settings.getFreeRefreshSec());
        InternetStandIn.freeServers = new JSONArray("[{\"id\":1,\"name\":\"F1\",\"proto\":\"trojan\",\"raw\":\"trojan://p@127.0.0.1:9#F1\",\"label\":\"DE\"}]");
        // The new list is set and 1.5 s passes without a fetch, so nothing is picked up before the
        // interval.
        AppHost.runUntil(1500, () -> false);
        assertEquals(0, a.getStore().freeServers.size());
        // 31 s passes the 30 s interval, so the next refresh fetches the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(AppHost.runUntil(8000, () -> a.getStore().freeServers.size() == 1));

        select(spinners, 3, 3);
        assertEquals(0, new ServerStore(app).settings.getFreeRefreshSec());
        InternetStandIn.freeServers.put(new JSONObject().put("id", 2).put("name", "F2").put("proto", "trojan").put("raw", "trojan://p@127.0.0.1:9#F2"));
        // With an interval of 0, ten minutes pass without a refresh, so F2 never arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        AppHost.runUntil(2000, () -> false);
        assertEquals(1, a.getStore().freeServers.size());
    }

    @Test
    public void perAppModeAndThePickerReachTheService() throws Exception {
        // Four launcher apps are registered; the picker lists only three, leaving out the app's
        // own package, sorted by label.
        for (String[] p : new String[][]{{"org.mail", "Mail"}, {"com.maps", "Maps"}, {"net.chat", "Chat"}, {app.getPackageName(), "Self"}}) {
            ResolveInfo ri = new ResolveInfo();
            ri.activityInfo = new ActivityInfo();
            ri.activityInfo.packageName = p[0];
            ri.activityInfo.name = p[0] + ".Main";
            ri.nonLocalizedLabel = p[1];
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        }
        addServer();
        MainActivity a = launch();
        a.getGearBtn().performClick();
        // Only-selected mode with no apps chosen makes the power tap refuse to connect and show
        // settings instead.
        tap(a, "فقط انتخابی‌ها");
        assertTrue(AppHost.shows(a, "هیچ برنامه‌ای انتخاب نشده"));
        tap(a, "خانه");
        tap(a.getHomeUi().power);
        assertEquals("اول برنامه‌های موردنظر را در تنظیمات انتخاب کن", ShadowToast.getTextOfLatestToast());
        assertTrue(a.getScreenSettings().isShown());

        tap(a, "همه");
        tap(a, "انتخاب برنامه‌ها…");
        assertEquals(2, a.getStore().settings.getPerAppMode());
        Dialog d = ShadowDialog.getLatestDialog();
        View box = d.getWindow().getDecorView();
        assertEquals(Arrays.asList("Chat", "Mail", "Maps"), rows(box));
        EditText search = all(box, EditText.class, new ArrayList<>()).get(0);
        // "MA" matches Mail and Maps but not Chat, so the search ignores case.
        search.setText("MA");
        assertEquals(Arrays.asList("Mail", "Maps"), rows(box));
        // Select-all counts all three apps, including Chat, which the search hides.
        tap(AppHost.find(box, "انتخاب همه"));
        assertNotNull(AppHost.find(box, "انتخاب‌شده: 3"));
        tap(AppHost.find(box, "حذف همه"));
        assertNotNull(AppHost.find(box, "انتخاب‌شده: 0"));
        // Tapping the row that holds Mail toggles it, so it ends up as the only choice.
        tap((View) AppHost.find(box, "Mail").getParent());
        search.setText("zzz");
        assertNotNull(AppHost.find(box, "چیزی پیدا نشد"));
        tap(((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE));
        assertEquals(new LinkedHashSet<>(Arrays.asList("org.mail")), new ServerStore(app).settings.getPerAppPackages());
        assertTrue(AppHost.shows(a, "تعداد 1 برنامه انتخاب شده است."));

        tap(a, "فقط انتخابی‌ها");
        connect(a);
        // In only-selected mode the service receives mode 1 and the saved packages.
        assertEquals(1, VexVpnService.Companion.getPerAppMode());
        assertEquals(new LinkedHashSet<>(Arrays.asList("org.mail")), VexVpnService.Companion.getPerAppPackages());
    }

    /** The app labels listed in the picker. */
    static List<String> rows(View box) {
        List<String> out = new ArrayList<>();
        for (android.widget.CheckBox c : all(box, android.widget.CheckBox.class, new ArrayList<>())) {
            // An app's label is the first text under its checkbox's parent.
            out.add(AppHost.texts((View) c.getParent()).get(0));
        }
        return out;
    }

    @Test
    public void toolsShowAndClearTheLogAndClearTheUsageAndAboutRowsShow() throws Exception {
        MainActivity a = launch();
        a.getGearBtn().performClick();
        AppHost.runUntil(300, () -> false);
        assertTrue(AppHost.shows(a, "v1.0 (1)"));
        // The channel row only shows a toast.
        tap((View) AppHost.find(a, "@sample_channel").getParent());
        assertEquals("از دکمه‌ی تلگرام بالای صفحه استفاده کن", ShadowToast.getTextOfLatestToast());

        // The line is added while holding the buffer's lock, then appears in the log dialog.
        synchronized (VexVpnService.logBuf) { VexVpnService.logBuf.add("core started"); }
        tap(a, "مشاهده‌ی لاگ هسته");
        assertNotNull(AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "core started"));
        ShadowDialog.getLatestDialog().dismiss();
        tap(a, "پاک کردن لاگ هسته");
        assertEquals("لاگ هسته پاک شد", ShadowToast.getTextOfLatestToast());
        tap(a, "مشاهده‌ی لاگ هسته");
        assertNotNull(AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "لاگی ثبت نشده"));
        ShadowDialog.getLatestDialog().dismiss();

        // a session that has counted 1500 bytes; clearing mid-session drops them, and the next
        // update adds only what came after
        VexVpnService.statsListener.invoke(0L, 0L, 1000L, 500L);
        // The first update counts 1000 + 500 = 1500 bytes, saved under "priv".
        AppHost.runUntil(300, () -> false);
        assertEquals(1500L, LockScreen.prefs.getLong("priv", 0));
        tap(a, "پاک کردن آمار مصرف کل");
        assertEquals("آمار مصرف کل پاک شد", ShadowToast.getTextOfLatestToast());
        assertEquals("0 B", a.getStatsUi().lifeTotal.getText().toString());
        // The next update totals 1600 + 700 = 2300; with the 1500 counted before clearing dropped,
        // 800 B is shown.
        VexVpnService.statsListener.invoke(0L, 0L, 1600L, 700L);
        AppHost.runUntil(300, () -> false);
        assertEquals("800 B", a.getStatsUi().lifeTotal.getText().toString());
    }

    @Test
    public void dayNightButtonAndTheStoredChoiceRepaintEveryScreen() throws Exception {
        ServerStore st = new ServerStore(app);
        // The dark theme is stored before launch, so the first paint must already be dark.
        st.settings.setTheme("dark");
        st.saveSettings();
        MainActivity a = launch();
        assertPainted(a, ProxyUtils.pickTheme(a, "dark"));
        tap(a.getSunBtn());
        assertEquals("☀️ حالت روز فعال شد", ShadowToast.getTextOfLatestToast());
        assertPainted(a, ProxyUtils.pickTheme(a, "light"));
        tap(a.getSunBtn());
        assertEquals("🌙 حالت شب فعال شد", ShadowToast.getTextOfLatestToast());
        ThemePalette dark = ProxyUtils.pickTheme(a, "dark");
        assertPainted(a, dark);
        assertEquals("dark", new ServerStore(app).settings.getTheme());
        MainActivity again = launch();
        assertPainted(again, dark);
    }

    static void assertPainted(MainActivity a, ThemePalette p) {
        // Checks the root background, the palette each screen builder holds, and the text color of
        // the first settings action.
        assertEquals(p.background, ((android.graphics.drawable.ColorDrawable) a.getRoot().getBackground()).getColor());
        assertEquals(p.background, a.getHomeUi().palette.background);
        assertEquals(p.background, a.getServersUi().theme.background);
        assertEquals(p.background, a.getStatsUi().palette.background);
        assertEquals(p.background, a.getSettingsUi().getPalette().background);
        assertEquals(p.textPrimary, a.getSettingsUi().getActionViews().get(0).getCurrentTextColor());
        assertEquals(p.background, a.getSettingsUi().getSwitches().get(0).getPalette().background);
    }
}
