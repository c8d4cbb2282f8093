/*
 * Exercises the quick-settings tile, the admin notices and the permission steps, with ShadowQsHost
 * standing in for the tile host. setUp resets the app, keeps the notification manager's shadow and
 * selects a user server, so connecting needs no free list. The After hook stops any running
 * service and clears VexVpnService.tileListener, a static that would otherwise carry the tile
 * test's wrapper into later tests. The notice test builds and runs NotifyWorker by hand from
 * WorkManager's own parts; the permission test counts the launches that ask for notifications.
 */
package com.jalveno.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.service.quicksettings.Tile;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.WorkForegroundUpdater;
import androidx.work.impl.utils.WorkProgressUpdater;

import app.ui.ServerStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import standin.InternetStandIn;

/** The quick-settings tile, the admin's notices, the permission steps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xhdpi", shadows = ShadowQsHost.class)
public class NoticesTileTest {
    Application app;
    ShadowNotificationManager nm;

    @Before
    public void setUp() throws Exception {
        AppHost.freshStart();
        app = RuntimeEnvironment.getApplication();
        nm = shadowOf(app.getSystemService(NotificationManager.class));
        ConnectTest.selectServer(new ServerStore(app), "trojan://secret@127.0.0.1:443#Mine");
    }

    @After
    public void stopTheService() {
        VexVpnService s = AppHost.serve();
        if (s != null) s.stopVpn(null, false);
        VexVpnService.tileListener = null;
    }

    /**
     * Takes the controller so the tile test can later pause, stop and destroy that same activity.
     */
    static MainActivity launch(ActivityController<MainActivity> c) throws Exception {
        MainActivity a = c.setup().get();
        AppHost.runUntil(20000, () -> AppHost.shows(a, "خانه"));
        return a;
    }

    /** The user's answer to the VPN consent screen the app opened (Robolectric's is a bare intent), if it did. */
    static boolean consent(MainActivity a, int result) {
        // Idling first lets the app's pending consent request be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean answered = false;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            // Intents with no component are taken as the VPN consent; each gets the given result.
            if (r.intent.getComponent() == null) shadowOf(a).receiveResult(r.intent, result, null);
            answered |= r.intent.getComponent() == null;
        }
        // Tells whether any consent was found, so callers can poll it with runUntil.
        return answered;
    }

    static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    List<String> titles() {
        List<String> out = new ArrayList<>();
        for (Notification n : nm.getAllNotifications()) out.add(title(n));
        return out;
    }

    @Test
    public void theTileConnectsThroughTheAppFollowsTheServiceAndStops() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        VexTileService service = Robolectric.buildService(VexTileService.class).create().get();
        service.onStartListening();
        Tile tile = service.getQsTile();
        // Before any connect the tile is inactive and shows the launcher icon.
        assertEquals(Tile.STATE_INACTIVE, tile.getState());
        assertEquals("قطع", tile.getSubtitle());
        assertEquals(R.mipmap.ic_launcher, tile.getIcon().getResId());
        List<String> shown = new ArrayList<>();
        Function1<? super String, Unit> refresh = VexVpnService.tileListener;
        // Keeps the service's listener and wraps it: the original refreshes the tile, then the
        // tile's state and subtitle are recorded. Tile.STATE_ACTIVE is 2 and STATE_INACTIVE is 1.
        VexVpnService.tileListener = s -> { refresh.invoke(s); shown.add(tile.getState() + " " + tile.getSubtitle()); return Unit.INSTANCE; };
        // A click while stopped opens the app, which connects on its own.
        service.onClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The test builds the activity from this same intent, so the auto-connect extra reaches
        // it.
        assertTrue(open.getBooleanExtra(MainActivity.EXTRA_AUTO_CONNECT, false));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, open);
        MainActivity a = launch(c);
        // Auto-connect asks for the consent after launch, so the answer is polled for up to 3 s.
        assertTrue(AppHost.runUntil(3000, () -> consent(a, Activity.RESULT_OK)));
        assertTrue(AppHost.runServing(20000, () -> "connected".equals(a.getConnectionState())));
        // The app closed while connected leaves a reminder.
        a.finish();
        c.pause().stop().destroy();
        // Notification 2 is the reminder left when the activity is destroyed while connected.
        assertTrue(String.valueOf(nm.getNotification(2).extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).startsWith("برنامه بسته شد"));
        // A click while connected stops the tunnel.
        service.onClick();
        // Read from the static uiState because the activity is gone.
        assertTrue(AppHost.runServing(5000, () -> "stopped".equals(VexVpnService.uiState)));
        // Exactly these three reports in this order; any extra or repeated report fails.
        assertEquals(Arrays.asList("2 در حال اتصال…", "2 متصل", "1 قطع"), shown);
    }

    static JSONObject notice(int id) throws Exception {
        return new JSONObject().put("id", id).put("title", "Notice " + id).put("body", "Body " + id + "\nmore");
    }

    @Test
    public void eachNoticeShowsOnceFromTheStartThePollAndTheUniquePeriodicWorker() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        InternetStandIn.notices = new JSONArray().put(notice(1));
        // With notifications off the notice waits, unseen, for the 45 s poll after they are on.
        nm.setNotificationsEnabled(false);
        launch(Robolectric.buildActivity(MainActivity.class));
        AppHost.runUntil(2000, () -> false);
        assertTrue(nm.getAllNotifications().isEmpty());
        nm.setNotificationsEnabled(true);
        // Advancing the main looper 45 s fires the app's poll; the wait that follows lets its
        // fetch post the notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertTrue(AppHost.runUntil(5000, () -> titles().equals(Arrays.asList("Notice 1"))));
        // Only the body's first line becomes the notification text.
        assertEquals("Body 1", String.valueOf(nm.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The worker, made and run as WorkManager does, shows only what is new.
        app.getSystemService(NotificationManager.class).cancelAll();
        InternetStandIn.notices.put(notice(2));
        // The unique "notify" work the app enqueued gives the id and tags for the worker's
        // parameters.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("notify").get();
        WorkManagerImpl wm = WorkManagerImpl.getInstance(app);
        WorkerParameters params = new WorkerParameters(work.get(0).getId(), Data.EMPTY, work.get(0).getTags(), new WorkerParameters.RuntimeExtras(), 0, 0,
                wm.getConfiguration().getExecutor(), wm.getWorkTaskExecutor(), wm.getConfiguration().getWorkerFactory(),
                new WorkProgressUpdater(wm.getWorkDatabase(), wm.getWorkTaskExecutor()),
                new WorkForegroundUpdater(wm.getWorkDatabase(), wm.getProcessor(), wm.getWorkTaskExecutor()));
        // Created through the configured worker factory with its default fallback, as WorkManager
        // itself does.
        ListenableWorker worker = wm.getConfiguration().getWorkerFactory().createWorkerWithDefaultFallback(app, NotifyWorker.class.getName(), params);
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get());
        // Notice 1 was already shown, so only the new one is posted.
        assertEquals(Arrays.asList("Notice 2"), titles());
        // A second start fetches again and keeps the one periodic worker.
        InternetStandIn.notices.put(notice(3));
        launch(Robolectric.buildActivity(MainActivity.class));
        assertTrue(AppHost.runUntil(5000, () -> titles().size() == 2));
        // Notice 2 is still there from the worker, and the second start's fetch adds notice 3.
        assertEquals(Arrays.asList("Notice 2", "Notice 3"), titles());
        // Still one worker under "notify" after the second start.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("notify").get().size());
    }

    @Test
    public void notificationsAreAskedThreeStartsAtMostThenBeforeConnectingAndVpnConsentIsNeeded() throws Exception {
        List<Boolean> asked = new ArrayList<>();
        MainActivity a = null;
        // Notifications are not granted in this test, so each of four new launches may ask.
        for (int i = 0; i < 4; i++) {
            a = launch(Robolectric.buildActivity(MainActivity.class));
            asked.add(shadowOf(a).getLastRequestedPermission() != null);
        }
        assertEquals(Arrays.asList(true, true, true, false), asked);
        // Connecting asks first, then for the VPN consent; a denied consent says so.
        a.getHomeUi().power.performClick();
        // The power click asks for notifications before anything else; the grant and its result
        // are delivered by hand.
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(r.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A cancelled consent leaves the state stopped and shows the denial toast.
        assertTrue(consent(a, Activity.RESULT_CANCELED));
        assertEquals("دسترسی VPN داده نشد", ShadowToast.getTextOfLatestToast());
        assertEquals("stopped", a.getConnectionState());
        a.getHomeUi().power.performClick();
        assertTrue(consent(a, Activity.RESULT_OK));
        // A copy of a, which the loop reassigns, for use in the lambda.
        MainActivity m = a;
        assertTrue(AppHost.runServing(20000, () -> "connected".equals(m.getConnectionState())));
    }
}
