/*
 * Checks that ServerStore keeps user servers, free servers, the selection and settings across
 * instances, each new ServerStore on the same Context standing for an app restart. It covers how
 * added or edited links are checked and named, and the value limits the settings come back with
 * after a reload.
 */
package app.ui;

import static org.junit.Assert.*;

import android.content.Context;

import com.jalveno.client.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerStoreTest {
    /**
     * All stores in a test share this application's preferences, so a new ServerStore reads what
     * an earlier one saved.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void serversFreeServersAndSelectionSurviveRestart() {
        ServerStore store = new ServerStore(ctx);
        // The link comes with spaces around it, the name is empty and the protocol is in capitals;
        // it gets id 1, a default name built from that id, protocol "vless" and ping -1.
        Server a = store.addServer(" vless://u@a.example:443 ", "", "VLESS");
        Server b = store.addServer("trojan://p@b.example:443", "B", "trojan");
        assertEquals(1, a.getId());
        assertEquals("سرور 1", a.getName());
        assertEquals("vless", a.getProtocol());
        assertEquals(-1, a.getPing());
        assertEquals(2, b.getId());
        // A blank link adds nothing and returns null.
        assertNull(store.addServer("  ", "x", "ss"));
        // Free servers are put into the list directly and written, together with freeLastFetch, by
        // saveFreeServers.
        store.freeServers.add(new Server(100005, "Free", "ss", "ss://x@f.example:1", 80, "DE"));
        store.freeLastFetch = 1234L;
        store.saveFreeServers();
        store.setSelectedId(100005);

        ServerStore again = new ServerStore(ctx);
        assertEquals(2, again.servers.size());
        assertEquals("trojan://p@b.example:443", again.servers.get(1).getRaw());
        assertEquals(1, again.freeServers.size());
        assertEquals("DE", again.freeServers.get(0).getLabel());
        assertEquals(1234L, again.freeLastFetch);
        // A free server's id can be the selection, and it is still found after the reload.
        assertEquals(100005, again.getSelectedServer().getId());
        assertTrue(again.containsFreeServer(again.getSelectedServer()));
        again.setSelectedId(2);
        assertEquals("B", again.getSelectedServer().getName());
    }

    @Test
    public void updateServerRejectsBadAndDuplicateLinks() {
        ServerStore store = new ServerStore(ctx);
        store.addServer("vless://u@a.example:443", "A", "vless");
        store.addServer("trojan://p@b.example:443", "B", "trojan");
        // updateServer returns false for a link that another server already has, for a blank link,
        // and for an id that matches no server.
        assertFalse(store.updateServer("x", "trojan://p@b.example:443", 1));
        assertFalse(store.updateServer("x", "   ", 1));
        assertFalse(store.updateServer("x", "vless://u@a.example:443", 99));
        // An empty name keeps the old name "A", and an hy2 link is stored with protocol
        // "hysteria2".
        assertTrue(store.updateServer("", "hy2://pw@c.example:8443", 1));
        Server s = new ServerStore(ctx).servers.get(0);
        assertEquals("A", s.getName());
        assertEquals("hysteria2", s.getProtocol());
    }

    @Test
    public void settingsRoundTripWithClamps() {
        ServerStore store = new ServerStore(ctx);
        store.settings.setTheme("dark");
        store.settings.setMtu(100);
        store.settings.setDns("");
        store.settings.setPingTimeout(20);
        store.settings.setFreeRefreshSec(120);
        store.settings.setPerAppMode(7);
        store.settings.setPinLen(4);
        store.settings.getPerAppPackages().add("org.example.app");
        store.saveSettings();

        ServerStore again = new ServerStore(ctx);
        assertEquals("dark", again.settings.getTheme());
        assertEquals(1280, again.settings.getMtu());
        assertEquals("1.1.1.1", again.settings.getDns());
        assertEquals(8, again.settings.getPingTimeout());
        assertEquals(60, again.settings.getFreeRefreshSec());
        assertEquals(2, again.settings.getPerAppMode());
        assertEquals(4, again.settings.getPinLen());
        assertTrue(again.settings.getPerAppPackages().contains("org.example.app"));

        // Unreadable settings fall back to the defaults, which verify certificates.
        again.prefs.edit().putString("settings", "{broken").commit();
        // commit() writes at once, so this store reads the malformed value.
        ServerStore broken = new ServerStore(ctx);
        assertFalse(broken.settings.getAllowInsecure());
    }
}
