package com.jalveno.client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding servers by QR code (camera and gallery) and the camera permission, from the add menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {
    /**
     * Two share links on separate lines, so one QR code carries two servers; the tests expect them
     * stored in this order, named by the text after '#': QrOne, then QrTwo.
     */
    static final String LINKS = "vless://u-1@127.0.0.1:1?security=tls&type=ws#QrOne\ntrojan://pw@127.0.0.1:1#QrTwo";
    /**
     * Menu item texts as the add dialog shows them; addMenu finds the item by this text.
     */
    static final String CAMERA = "اسکن QR (دوربین)", GALLERY = "QR از گالری";
    /**
     * A new folder per test for the PNG files that qr() and blank() write.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    MainActivity a;

    @Before
    public void openServersTab() throws Exception {
        AppHost.freshStart();
        // Answered before (an open notification request would hold back the camera one).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test fails here unless the home tab text shows before runUntil's limit.
        assertTrue(AppHost.runUntil(20000, () -> AppHost.shows(a, "خانه")));
        AppHost.tap(a, "سرورها");
    }

    @After
    public void noCamera() {
        // FrameSource.picture reads this property; with it cleared, picture() returns null.
        System.clearProperty("camera.frames");
    }

    void addMenu(String item) {
        // The fab opens a dialog with the add menu, so the latest dialog's view tree is searched
        // for the item's text.
        a.getServersUi().fab.performClick();
        View v = AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        // Idling runs what the click posted, such as the permission request or the started
        // activity, before the caller inspects them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    File png(Bitmap b) throws Exception {
        File f = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless and ignores the quality value, so every QR module keeps its exact
            // black or white.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    File qr(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
        int[] px = new int[m.getWidth() * m.getHeight()];
        // Row-major fill: index i maps to x = i % width and y = i / width; with width 360, i = 721
        // gives x 1, y 2.
        for (int i = 0; i < px.length; i++) px[i] = m.get(i % m.getWidth(), i / m.getWidth()) ? Color.BLACK : Color.WHITE;
        return png(Bitmap.createBitmap(px, m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888));
    }

    File blank() throws Exception {
        // Decodes as a picture but holds no code, so a scanner shown it keeps waiting.
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        return png(b);
    }

    /** The scanner that the app started, run as Android would, until it finishes; its result goes back to the app. */
    QrScanActivity scan(boolean finishes) throws Exception {
        // Taking the start removes it from the queue, so callers that need the intent later peek
        // it first.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(QrScanActivity.class.getName(), started.intent.getComponent().getClassName());
        QrScanActivity q = Robolectric.buildActivity(QrScanActivity.class, started.intent).setup().get();
        // A scanner expected to finish has 10000 to do so; one expected to wait is watched for
        // 1500 and must still be open then.
        assertEquals(finishes, AppHost.runUntil(finishes ? 10000 : 1500, q::isFinishing));
        return q;
    }

    void returnResult(QrScanActivity q, Intent started) {
        // Delivers the scanner's code and intent as the answer to the started intent, then idles
        // so the resulting toast and store changes are in place.
        shadowOf(a).receiveResult(started, shadowOf(q).getResultCode(), shadowOf(q).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's permission dialog, which the app asked for. */
    ShadowActivity.PermissionsRequest ask() {
        // The permission request arrives as a started activity with this action; taking it here
        // keeps it from being mistaken for the scanner start.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        return shadowOf(a).getLastRequestedPermission();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void cameraScanAfterPermissionGrantAddsTheServers() throws Exception {
        System.setProperty("camera.frames", qr(LINKS).getPath());
        addMenu(CAMERA);
        ShadowActivity.PermissionsRequest ask = ask();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, ask.requestedPermissions);
        // The package manager's state is made to agree with the granted result passed in the next
        // line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // Peeked, not taken, so scan() can still consume and check the same start.
        Intent started = shadowOf(a).peekNextStartedActivityForResult().intent;
        QrScanActivity q = scan(true);
        assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
        // The scanner screen shows its torch and close buttons.
        assertTrue(AppHost.texts(q).containsAll(Arrays.asList("فلاش", "بستن")));
        returnResult(q, started);
        // The toast counts the stored servers: 2, one per line of LINKS.
        assertEquals("2 سرور ذخیره شد", toast());
        assertEquals("QrOne", a.getStore().servers.get(0).getName());
        assertEquals("QrTwo", a.getStore().servers.get(1).getName());
    }

    @Test
    public void cameraPermissionDeniedShowsItsMessage() throws Exception {
        // Denied beforehand so the app has to ask; the denied result must then give its message
        // and no scanner.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        addMenu(CAMERA);
        ShadowActivity.PermissionsRequest ask = ask();
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("دسترسی دوربین داده نشد", toast());
        // ask() already took the permission request, so null means no scanner start followed the
        // denial.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void cameraUnavailableComesBackAsItsMessage() throws Exception {
        // No camera.frames is set, so FrameSource.picture returns null and the scanner has no
        // camera picture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addMenu(CAMERA);
        Intent started = shadowOf(a).peekNextStartedActivityForResult().intent;
        QrScanActivity q = scan(true);
        returnResult(q, started);
        assertEquals("دوربین در دسترس نیست", toast());
        assertTrue(a.getStore().servers.isEmpty());
    }

    @Test
    public void withoutCodeTheScannerWaitsTorchTogglesAndCloseReturnsNothing() throws Exception {
        // A blank picture keeps the camera running with no code found, so the scanner stays open.
        System.setProperty("camera.frames", blank().getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        addMenu(CAMERA);
        Intent started = shadowOf(a).peekNextStartedActivityForResult().intent;
        // The latest toast before scanning; it must be unchanged after the cancel, meaning the
        // cancel shows no toast.
        String before = toast();
        QrScanActivity q = scan(false);
        assertNotNull(q.camera);
        AppHost.tap(q, "فلاش");
        assertTrue(q.torchOn);
        // The torch button's text changes once it is on, so turning it off is found by the new
        // text.
        AppHost.tap(q, "خاموش کردن فلاش");
        assertFalse(q.torchOn);
        AppHost.tap(q, "بستن");
        assertTrue(q.isFinishing());
        // Closing without a code finishes with RESULT_CANCELED, which must leave the store
        // unchanged.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(q).getResultCode());
        returnResult(q, started);
        assertEquals(before, toast());
        assertTrue(a.getStore().servers.isEmpty());
    }

    Intent picker() {
        // Takes the picker start and checks that it asks for images.
        Intent p = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("image/*", p.getType());
        return p;
    }

    @Test
    public void galleryImageWithCodeAddsTheServers() throws Exception {
        File image = qr(LINKS);
        addMenu(GALLERY);
        shadowOf(a).receiveResult(picker(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The decode result comes through a toast, so it is polled for up to 5000 rather than read
        // right after the result.
        assertTrue(AppHost.runUntil(5000, () -> "2 سرور ذخیره شد".equals(toast())));
        assertEquals("QrTwo", a.getStore().servers.get(1).getName());
    }

    @Test
    public void galleryImageWithoutCodeUnreadableOrNoneGivesItsMessage() throws Exception {
        // Named .png but holding text, so it cannot be decoded as a picture.
        File text = tmp.newFile("not-an-image.png");
        Files.writeString(text.toPath(), "no picture here");
        // Paired by index with messages: a blank image with no code, the unreadable text file, and
        // null for a cancelled pick.
        File[] images = {blank(), text, null};
        String[] messages = {"QR کدی در این عکس پیدا نشد", "خواندن عکس ناموفق بود", "عکسی انتخاب نشد"};
        for (int i = 0; i < images.length; i++) {
            // Reset each round so the wait below matches this round's toast, not the one left from
            // the round before.
            ShadowToast.reset();
            addMenu(GALLERY);
            // A null entry is sent as RESULT_CANCELED with no intent, as a picker closed without a
            // choice would answer.
            shadowOf(a).receiveResult(picker(), images[i] == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    images[i] == null ? null : new Intent().setData(Uri.fromFile(images[i])));
            String want = messages[i];
            // On failure the message shows the wanted text next to the last toast.
            assertTrue(want + " / " + toast(), AppHost.runUntil(5000, () -> want.equals(toast())));
        }
        // None of the three rounds may store a server.
        assertTrue(a.getStore().servers.isEmpty());
    }
}
