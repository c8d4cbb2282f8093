/*
 * Drives the servers tab of MainActivity under Robolectric by working its views as a user would,
 * then checks toasts, the store's servers and the texts the list shows. Each test begins with
 * AppHost.freshStart and a fresh activity, waits until the shell is shown and the start's
 * free-server fetch has finished, then opens the servers tab. A loopback ServerSocket accepts and
 * closes every connection, so links pointing at it ping with a real connect time. The view-tree
 * walkers find views by exact text, type or content description, and the other helpers click,
 * press a dialog's positive button, paste, and wait for pings to end.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalveno.client.AppHost;
import com.jalveno.client.MainActivity;
import com.jalveno.client.Server;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.InternetStandIn;

/** The servers tab, adding servers, the server menu and the free servers, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
public class ServersTest {
    private MainActivity a;
    // A live host:port for the links, so that a ping measures a real connect.
    private ServerSocket live;
    private String hp;

    @Before
    public void openServersTab() throws Exception {
        // A new socket is opened on a new port for each test, and the @After method closes it.
        live = listen();
        hp = "127.0.0.1:" + live.getLocalPort();
        AppHost.freshStart();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the wait below.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shell is up and the start's own free-server fetch is done.
        assertTrue(AppHost.runUntil(20000, () -> find(root(), "سرورهای من") != null && a.getStore().freeLastFetch > 0));
        // find returns the first TextView, in tree order, whose whole text equals the tab label;
        // click then climbs to a clickable parent.
        click(root(), "سرورها");
    }

    @After
    public void close() throws Exception {
        // Closing the socket makes the blocked accept throw, which ends the accept thread's loop.
        live.close();
    }

    private static ServerSocket listen() throws Exception {
        // Port 0 lets the system pick a free port; the socket is bound to loopback only, with a
        // backlog of 50.
        ServerSocket s = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Each accepted connection is closed at once, because a ping only needs the connect to
        // succeed; the exception raised once the socket closes ends the loop silently.
        Thread t = new Thread(() -> {
            try {
                while (true) s.accept().close();
            } catch (Exception ignored) {
            }
        });
        // A daemon thread cannot keep the JVM alive after the tests finish.
        t.setDaemon(true);
        t.start();
        return s;
    }

    // ---- the user's hands ----

    private View root() {
        return a.getWindow().getDecorView();
    }

    private ViewGroup list() {
        // Holds one child per server card; tests reach cards with getChildAt, so index 0 is the
        // first card.
        return a.getServersUi().listContainer;
    }

    private static View dialog() {
        // Always the most recently shown dialog, so a helper that reads fields acts on whichever
        // dialog opened last.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static <T> List<T> all(View v, Class<T> type) {
        // The views walker already matches with isInstance, so the casts cannot fail.
        return views(v, type::isInstance).stream().map(type::cast).toList();
    }

    /**
     * Walks depth first, a parent before its children, so results come out in layout order and the
     * first match is the earliest one in the tree.
     */
    private static List<View> views(View v, Predicate<View> match) {
        List<View> out = new ArrayList<>();
        if (match.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), match));
        }
        return out;
    }

    private static View find(View v, String text) {
        // Only a TextView whose entire text equals the given text matches; partial text never
        // does.
        List<View> f = views(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
        return f.isEmpty() ? null : f.get(0);
    }

    private static View described(View v, String description) {
        // A view with no description becomes the string "null" and so never matches a real
        // description; if nothing matches, get(0) throws and the test fails.
        return views(v, x -> description.contentEquals(String.valueOf(x.getContentDescription()))).get(0);
    }

    private static void click(View root, String text) {
        // A label is often not clickable itself, so the click goes to its nearest clickable
        // ancestor; the assertion message lists every text under the root to show what was there
        // instead.
        View v = find(root, text);
        assertNotNull(text + " not in " + AppHost.texts(root), v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Idling the main looper after the click runs the work the button posts, such as toasts and
     * list rebuilds, before the caller asserts.
     */
    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<EditText> fields() {
        // Fields come back in layout order, and the tests address them by index, so reordering a
        // form changes every index used below.
        return all(dialog(), EditText.class);
    }

    private void addMenu(String item) {
        // The floating button opens a menu dialog, and the item is then clicked in it by its exact
        // text.
        a.getServersUi().fab.performClick();
        click(dialog(), item);
    }

    private void paste(String text) throws Exception {
        // Saved servers are pinged right after a paste, so paste waits for those pings to end
        // before it returns.
        a.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("t", text));
        addMenu("پیست از کلیپ‌بورد");
        pingsDone();
    }

    private void pingsDone() throws Exception {
        // The first wait's result is ignored, so a ping still running after 8 s does not fail
        // here; the second condition never holds, so it runs the full 200 ms to let UI updates
        // posted after the pings run.
        AppHost.runUntil(8000, () -> !a.pingRunning);
        AppHost.runUntil(200, () -> false);
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down and event time are the same instant, at point (5, 5); a long press is made by
        // idling the looper between a down and an up.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5f, 5f, 0));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- adding ----

    @Test
    public void pasteTakesLinksBase64ListsJsonAndWireGuardConfAndTheListShowsThem() throws Exception {
        // Two links on separate lines; the toast reports the count actually saved, here 2.
        paste("vless://u-1@" + hp + "?security=tls&type=ws#Link\ntrojan://pw@" + hp + "#Tro");
        assertEquals("2 سرور ذخیره شد", toast());
        // The same kind of two-line list, Base64 encoded with NO_WRAP, so the paste must decode it
        // and split its lines.
        String b64 = Base64.encodeToString(("ss://YWVzLTI1Ni1nY206cGFzcw@" + hp + "#Ss\nhy2://pw@" + hp + "#Hy").getBytes(), Base64.NO_WRAP);
        paste(b64);
        assertEquals("2 سرور ذخیره شد", toast());
        // A single JSON object giving type, server, server_port and uuid is also read as one
        // server.
        paste("{\"type\":\"vmess\",\"tag\":\"Js\",\"server\":\"127.0.0.1\",\"server_port\":" + live.getLocalPort() + ",\"uuid\":\"u-2\"}");
        // A WireGuard conf with an [Interface] and a [Peer] section is saved as one server.
        paste("[Interface]\nPrivateKey = cHJpdg==\nAddress = 10.0.0.2/32\n[Peer]\nPublicKey = cHVi\nEndpoint = " + hp + "\n");
        assertEquals("1 سرور ذخیره شد", toast());

        List<String> shown = AppHost.texts(list());
        // The title count is 2 + 2 + 1 + 1 = 6 servers.
        assertEquals("سرورها (6)", a.getServersUi().title.getText().toString());
        // Each protocol has its own badge text on the card, with WG for the WireGuard conf.
        for (String badge : new String[]{"VLESS", "TROJAN", "SS", "HY2", "VMESS", "WG"}) assertTrue(badge, shown.contains(badge));
        for (Server s : a.getStore().servers) {
            assertTrue(s.getName(), s.getPing() > 0);
            assertTrue(shown.contains(s.getPing() + " ms"));
        }
        // Each card shows the address once, so six cards give six matches.
        assertEquals(6, shown.stream().filter(hp::equals).count());
        // The fourth text after the name "Tro" must be the active marker, which pins both which
        // server is active and the order of texts on a card.
        assertEquals("● فعال", shown.get(shown.indexOf("Tro") + 4));
    }

    @Test
    public void configFileIsReadAndAdded() throws Exception {
        File f = File.createTempFile("servers", ".txt");
        Files.writeString(f.toPath(), "trojan://pw@" + hp + "#FromFile\n");
        addMenu("فایل کانفیگ (txt/conf/json)");
        // The file item starts an ACTION_GET_CONTENT picker; receiveResult hands back a file Uri
        // as if a user had picked it.
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The file is read after the result arrives, so the test waits for the toast instead of
        // asserting at once.
        assertTrue(AppHost.runUntil(5000, () -> "1 سرور ذخیره شد".equals(toast())));
        pingsDone();
        assertEquals("FromFile", a.getStore().servers.get(0).getName());
        assertTrue(AppHost.texts(list()).contains(hp));
    }

    @Test
    public void manualFormSavesEachProtocol() throws Exception {
        // The order follows the protocol spinner's entries, so selecting position i picks
        // protocols[i].
        String[] protocols = {"vless", "vmess", "trojan", "ss", "hysteria2", "tuic"};
        for (int i = 0; i < protocols.length; i++) {
            addMenu("افزودن دستی (vless/vmess/trojan/ss/hy2/tuic)");
            List<Spinner> spinners = all(dialog(), Spinner.class);
            spinners.get(0).setSelection(i);
            spinners.get(1).setSelection(1); // ws
            spinners.get(2).setSelection(1); // tls
            List<EditText> f = fields();
            // Field 1 is the host, 2 the port, 3 the secret and 4 the method; field 0, the name,
            // stays empty, which is why the first server's name comes out as "VLESS".
            f.get(1).setText("127.0.0.1");
            f.get(2).setText(String.valueOf(live.getLocalPort()));
            f.get(3).setText("secret-" + i);
            f.get(4).setText("aes-128-gcm");
            positive();
            assertEquals("سرور ذخیره شد", toast());
            pingsDone();
        }
        List<Server> saved = a.getStore().servers;
        assertEquals(6, saved.size());
        for (int i = 0; i < protocols.length; i++) {
            JSONObject raw = new JSONObject(saved.get(i).getRaw());
            assertEquals(protocols[i], saved.get(i).getProtocol());
            assertEquals("secret-" + i, raw.getString("secret"));
            // Only the ss server, at index 3, keeps the method in its raw JSON, though every form
            // was given one.
            assertEquals(i == 3, raw.has("method"));
            assertTrue(saved.get(i).getPing() > 0);
        }
        assertEquals("VLESS", saved.get(0).getName());
        // The first server saved becomes the selected one.
        assertEquals(saved.get(0).getId(), a.getStore().selectedId);
    }

    @Test
    public void wireGuardFormFillsFromPastedConfAndSaves() throws Exception {
        // The "# office" comment line becomes the server name, and the two addresses are written
        // with ", " between them.
        a.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("t",
                "# office\n[Interface]\nPrivateKey = cHJpdg==\nAddress = 10.0.0.2/32, fd00::2/128\nMTU = 1380\n[Peer]\nPublicKey = cHVi\nEndpoint = " + hp + "\n"));
        addMenu("وایرگارد (فایل conf / دستی)");
        click(dialog(), "خواندن از متن conf (پیست فایل وایرگارد)");
        assertEquals("فیلدها از conf خوانده شد", toast());
        // Field 4 receives only the endpoint host; field 6 gets the addresses joined by a bare
        // comma.
        assertEquals("127.0.0.1", fields().get(4).getText().toString());
        assertEquals("10.0.0.2/32,fd00::2/128", fields().get(6).getText().toString());
        positive();
        assertEquals("سرور وایرگارد ذخیره شد", toast());
        pingsDone();
        Server s = a.getStore().servers.get(0);
        assertEquals("office", s.getName());
        assertEquals("1380", new JSONObject(s.getRaw()).getString("mtu"));
        assertTrue(AppHost.texts(list()).contains("WG"));
        assertTrue(s.getPing() > 0);
    }

    @Test
    public void subscriptionUrlIsFetchedAndAdded() throws Exception {
        // InternetStandIn.subscription is the body the fetch returns: two links, Base64 encoded
        // without line wraps.
        InternetStandIn.subscription = Base64.encodeToString(("vless://u@" + hp + "#SubA\ntrojan://p@" + hp + "#SubB\n").getBytes(), Base64.NO_WRAP);
        addMenu("دریافت اشتراک (subscription)");
        fields().get(0).setText("https://example.com/sub");
        positive();
        // showedToast checks every toast of the test, which matters because the progress toast is
        // soon replaced by the result toast.
        assertTrue(ShadowToast.showedToast("در حال دریافت اشتراک…"));
        assertTrue(AppHost.runUntil(8000, () -> "2 سرور ذخیره شد".equals(toast())));
        pingsDone();
        assertTrue(AppHost.texts(list()).containsAll(List.of("SubA", "SubB")));
    }

    @Test
    public void harmlessMistakesGiveTheirMessages() throws Exception {
        // Pinging with no servers only shows a message.
        a.getServersUi().timerBtn.performClick();
        assertEquals("سروری برای پینگ نیست", toast());
        // A clipboard of spaces alone counts as empty.
        paste("   ");
        assertEquals("کلیپ‌بورد خالی است", toast());
        // A link with spaces in it yields no server.
        paste("vless://not a link");
        assertEquals("کانفیگ معتبری پیدا نشد", toast());
        paste("trojan://pw@" + hp + "#Once");
        // A link already saved is not saved again, and is not reported as saved.
        paste("trojan://pw@" + hp + "#Once");
        assertEquals("کانفیگ تکراری یا نامعتبر بود", toast());
        assertEquals(1, a.getStore().servers.size());

        addMenu("دریافت اشتراک (subscription)");
        // A scheme other than http or https is refused before any fetch.
        fields().get(0).setText("ftp://example.com/sub");
        positive();
        assertEquals("لینک اشتراک باید با http یا https شروع شود", toast());
        addMenu("دریافت اشتراک (subscription)");
        // The fetch for this path fails with HTTP 404, and the toast reports that status.
        fields().get(0).setText("https://example.com/missing");
        positive();
        assertTrue(AppHost.runUntil(8000, () -> "دریافت اشتراک ناموفق بود: HTTP 404".equals(toast())));

        addMenu("فایل کانفیگ (txt/conf/json)");
        // An empty temporary file is picked; it adds nothing, so the count stays at 1.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(File.createTempFile("empty", ".txt"))));
        assertTrue(AppHost.runUntil(5000, () -> "فایل خالی است".equals(toast())));
        assertEquals(1, a.getStore().servers.size());
    }

    // ---- the list ----

    @Test
    public void pingAllAndPingOneMeasureEachServer() throws Exception {
        // Binding and then closing a socket leaves a loopback port with nothing listening, so
        // connecting to it fails and that server's ping shows "×".
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        gone.close();
        paste("trojan://p@" + hp + "#Up\ntrojan://p@127.0.0.1:" + gone.getLocalPort() + "#Down");
        a.getServersUi().timerBtn.performClick();
        assertEquals("پینگ 2 سرور…", toast());
        pingsDone();
        assertEquals("پینگ تمام شد", toast());
        List<String> shown = AppHost.texts(list());
        int up = a.getStore().servers.get(0).getPing();
        assertTrue(up > 0);
        // On a card, the ping text is the third text after the name.
        assertEquals(up + " ms", shown.get(shown.indexOf("Up") + 3));
        assertEquals("×", shown.get(shown.indexOf("Down") + 3));

        // With the live socket closed, pinging "Up" again must now fail.
        live.close();
        described(list().getChildAt(0), "پینگ سرور").performClick();
        assertEquals("پینگ 1 سرور…", toast());
        pingsDone();
        // A failed ping is stored as -2, and the card shows "×" for it.
        assertEquals(-2, a.getStore().servers.get(0).getPing());
        assertEquals("×", AppHost.texts(list()).get(3));
    }

    @Test
    public void tapSelectsAndHoldSelectsSeveralToPingOrDelete() throws Exception {
        paste("trojan://p@" + hp + "#A\ntrojan://q@" + hp + "#B\ntrojan://r@" + hp + "#C");
        View b = list().getChildAt(1);
        // A quick down and up is a tap, which makes B the active server.
        touch(b, MotionEvent.ACTION_DOWN);
        touch(b, MotionEvent.ACTION_UP);
        assertEquals("سرور «B» فعال شد", toast());
        assertEquals("B", a.getStore().getSelectedServer().getName());

        View first = list().getChildAt(0);
        touch(first, MotionEvent.ACTION_DOWN);
        // Holding for 2100 ms before the up turns the touch into a long press, which starts
        // multi-select with the first card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        touch(first, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, a.getServersUi().bottomBar.getVisibility());
        assertEquals("1 سرور انتخاب شد", a.getServersUi().selCount.getText().toString());
        View c = list().getChildAt(2);
        // While selecting, a tap adds the card to the selection and leaves the active server, B,
        // as it was.
        touch(c, MotionEvent.ACTION_DOWN);
        touch(c, MotionEvent.ACTION_UP);
        assertEquals("2 سرور انتخاب شد", a.getServersUi().selCount.getText().toString());
        assertEquals("B", a.getStore().getSelectedServer().getName());

        a.getServersUi().pingSelBtn.performClick();
        assertEquals("پینگ 2 سرور…", toast());
        pingsDone();
        // Deleting removes A and C, so only B remains; the selection bar then hides and the
        // floating button returns.
        a.getServersUi().deleteBtn.performClick();
        assertEquals("2 سرور حذف شد", toast());
        assertEquals(List.of("B"), a.getStore().servers.stream().map(Server::getName).toList());
        assertEquals(View.GONE, a.getServersUi().bottomBar.getVisibility());
        assertEquals(View.VISIBLE, a.getServersUi().fab.getVisibility());
    }

    @Test
    public void cardEditsAManualServerInItsOwnFieldsAndDeletesIt() throws Exception {
        addMenu("افزودن دستی (vless/vmess/trojan/ss/hy2/tuic)");
        List<Spinner> spinners = all(dialog(), Spinner.class);
        spinners.get(1).setSelection(1); // ws
        spinners.get(2).setSelection(1); // tls
        List<EditText> f = fields();
        // Field 0 is the name; the protocol spinner stays at its first entry.
        f.get(0).setText("Mine");
        f.get(1).setText("127.0.0.1");
        f.get(2).setText(String.valueOf(live.getLocalPort()));
        f.get(3).setText("uuid-1");
        positive();
        pingsDone();

        // The edit form shows the saved values in this order: name, host, port, secret, network
        // and security, the last two as text fields.
        described(list().getChildAt(0), "ویرایش سرور").performClick();
        f = fields();
        String[] expected = {"Mine", "127.0.0.1", String.valueOf(live.getLocalPort()), "uuid-1", "ws", "tls"};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], f.get(i).getText().toString());
        f.get(3).setText("uuid-2");
        // Fields 6, 7, 8 and 13 hold sni, host, path and alpn, and each is stored under that key
        // in the raw JSON.
        f.get(6).setText("sni.example");
        f.get(7).setText("host.example");
        f.get(8).setText("/path");
        f.get(13).setText("h2");
        positive();
        assertEquals("کانفیگ ذخیره شد", toast());
        JSONObject raw = new JSONObject(a.getStore().servers.get(0).getRaw());
        assertEquals("uuid-2", raw.getString("secret"));
        assertEquals("sni.example", raw.getString("sni"));
        assertEquals("host.example", raw.getString("host"));
        assertEquals("/path", raw.getString("path"));
        assertEquals("h2", raw.getString("alpn"));
        assertEquals("ws", raw.getString("network"));

        described(list().getChildAt(0), "گزینه‌های سرور").performClick();
        assertTrue(AppHost.texts(dialog()).contains("تغییر نام"));
        described(list().getChildAt(0), "حذف سرور").performClick();
        assertEquals("سرور حذف شد", toast());
        assertTrue(a.getStore().servers.isEmpty());
        // Deleting the last server leaves no selection, shown as -1.
        assertEquals(-1, a.getStore().selectedId);
    }

    // ---- the server menu ----

    @Test
    public void serverMenuActions() throws Exception {
        // The path is percent-encoded in the link and must appear decoded as "/p" in the edit
        // form.
        paste("vless://u-1@" + hp + "?type=ws&path=%2Fp&security=tls#Link");
        paste("# Office WG\n[Interface]\nPrivateKey = cHJpdg==\nAddress = 10.0.0.2/32\n[Peer]\nPublicKey = cHVi\nEndpoint = " + hp + "\n");
        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        described(list().getChildAt(0), "گزینه‌های سرور").performClick();
        // The menu's view is kept and clicked again for each action below, all of them on the
        // first card's server.
        View menu = dialog();

        click(menu, "فعال‌سازی این سرور");
        assertEquals("سرور «Link» فعال شد", toast());
        click(menu, "تست پینگ");
        assertEquals("پینگ 1 سرور…", toast());
        pingsDone();

        click(menu, "ویرایش اطلاعات");
        List<EditText> f = fields();
        assertEquals("/p", f.get(8).getText().toString());
        f.get(1).setText("localhost");
        f.get(6).setText("sni.example");
        positive();
        assertEquals("کانفیگ ذخیره شد", toast());
        // After the edit the raw stays a link: the host is replaced and sni is appended after the
        // existing parameters, before the name.
        String link = "vless://u-1@localhost:" + live.getLocalPort() + "?type=ws&path=%2Fp&security=tls&sni=sni.example#Link";
        assertEquals(link, a.getStore().servers.get(0).getRaw());

        click(menu, "تغییر نام");
        fields().get(0).setText("Renamed");
        positive();
        assertEquals("نام سرور عوض شد", toast());
        assertEquals("Renamed", AppHost.texts(list()).get(0));

        click(menu, "اشتراک‌گذاری");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Sharing starts a chooser whose wrapped intent carries the link as EXTRA_TEXT.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        click(menu, "مشاهده‌ی متن کانفیگ");
        assertTrue(AppHost.texts(dialog()).contains(link));
        // The positive button of the text dialog copies the raw text to the clipboard.
        positive();
        assertEquals("کپی شد", toast());
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(menu, "حذف سرور");
        assertEquals("سرور حذف شد", toast());
        assertEquals(1, a.getStore().servers.size());

        // A WireGuard server has no structured form: its edit is the raw text.
        described(list().getChildAt(0), "گزینه‌های سرور").performClick();
        click(dialog(), "ویرایش اطلاعات");
        f = fields();
        // A WireGuard server's raw is JSON, and its edit form shows that raw text in field 1.
        String conf = a.getStore().servers.get(0).getRaw();
        assertEquals(conf, f.get(1).getText().toString());
        f.get(0).setText("Home");
        f.get(1).setText(conf.replace("10.0.0.2", "10.0.0.9"));
        positive();
        assertEquals("سرور ویرایش شد", toast());
        assertEquals("Home", a.getStore().servers.get(0).getName());
        // The new address in the edited text reaches the addresses_csv key.
        assertEquals("10.0.0.9/32", new JSONObject(a.getStore().servers.get(0).getRaw()).getString("addresses_csv"));
    }

    // ---- free servers ----

    private static JSONObject free(String name, String raw, String label) throws Exception {
        // The fields of one free-server entry; proto is left empty, yet the card still shows a
        // TROJAN badge.
        return new JSONObject().put("id", 0).put("name", name).put("proto", "").put("raw", raw).put("label", label);
    }

    @Test
    public void freeTabFetchesPingsSortsRefreshesAndSelects() throws Exception {
        // InternetStandIn.freeServers holds the entries the free fetch returns; "Down" fails its
        // ping, as the "×" below shows.
        InternetStandIn.freeServers = new JSONArray().put(free("Down", "trojan://p@127.0.0.1:1#Down", "DE"))
                .put(free("Up", "trojan://p@" + hp + "#Up", "NL"));
        click(root(), "سرورهای رایگان");
        assertTrue(AppHost.runUntil(8000, () -> "2 سرور رایگان آماده شد".equals(toast())));
        List<String> shown = AppHost.texts(list());
        // The reachable server is sorted first; a card reads badge, label, name, then the ping.
        assertEquals(List.of("TROJAN", "NL", "Up"), shown.subList(0, 3));
        assertTrue(shown.get(3).endsWith(" ms"));
        assertEquals(List.of("TROJAN", "DE", "Down", "×"), shown.subList(shown.size() - 4, shown.size()));

        InternetStandIn.freeServers.put(free("Third", "ss://YWVzLTI1Ni1nY206cGFzcw@" + hp + "#Third", ""));
        // Idling the main looper for the refresh interval brings the automatic refresh, which
        // picks up the third entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(a.getStore().settings.getFreeRefreshSec()));
        assertTrue(AppHost.runUntil(8000, () -> a.getStore().freeServers.size() == 3));
        AppHost.runUntil(300, () -> false);
        assertTrue(AppHost.texts(list()).contains("Third"));

        // After sorting, the two reachable servers come first, so child 2 is "Down".
        list().getChildAt(2).performClick();
        assertEquals("سرور «Down» فعال شد", toast());
        assertTrue(a.getStore().containsFreeServer(a.getStore().getSelectedServer()));
        shown = AppHost.texts(list());
        // The active marker is appended to the last text of the free card.
        assertEquals("  ·  ● فعال", shown.get(shown.size() - 1));
        described(list().getChildAt(0), "پینگ سرور رایگان").performClick();
        assertEquals("پینگ 1 سرور…", toast());
        pingsDone();
    }

    @Test
    public void freeAutoRefreshLeavesViewsToTheMainThread() throws Exception {
        List<Thread> writers = new CopyOnWriteArrayList<>();
        // freeProgress is swapped for a TextView that records the thread of every setText call.
        a.getServersUi().freeProgress = new TextView(a) {
            @Override
            public void setText(CharSequence text, BufferType type) {
                writers.add(Thread.currentThread());
                super.setText(text, type);
            }
        };
        // Calls made while the replacement was being built are dropped, so only the refresh's
        // writes are checked.
        writers.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(a.getStore().settings.getFreeRefreshSec()));
        assertTrue(AppHost.runUntil(5000, () -> !writers.isEmpty()));
        assertEquals("به‌روزرسانی خودکار…", a.getServersUi().progressText);
        // Every write, including the auto-refresh progress text, must happen on the main looper's
        // thread.
        for (Thread t : writers) assertSame(Looper.getMainLooper().getThread(), t);
    }
}
