package app.ui;

import com.jalveno.client.VexVpnService;

import java.util.ListIterator;

import Y1.f;
import s2.d_2;

/**
 * Access to the service's shared log buffer.
 */
public final class LogUtils {
    public static void clearLog() {
        // Every access locks logBuf itself. Any writer must lock the same object or readers may
        // see a half-updated buffer.
        synchronized (VexVpnService.logBuf) { VexVpnService.logBuf.clear(); }
    }
    // Newest line mentioning an error, without its "ERROR " prefix and cut to 220 characters.
    public static String findLastError() {
        synchronized (VexVpnService.logBuf) {
            // Walks backward from position logBuf.b(), so the first match found is the newest.
            for (ListIterator<String> it = VexVpnService.logBuf.listIterator(VexVpnService.logBuf.b()); it.hasPrevious(); ) {
                String l = it.previous();
                if (d_2.j(l, "ERROR", true) || d_2.j(l, "error", true)) {
                    String err = d_2.B(l, "ERROR ", l);
                    // If err is empty, the whole line is used instead.
                    return d_2.H(220, err.length() == 0 ? l : err);
                }
            }
            // Also reached when the buffer is empty.
            return null;
        }
    }

    public static String getLogText() {
        synchronized (VexVpnService.logBuf) {
            return f.g(VexVpnService.logBuf, "\n", null, null, null, 62);
        }
    }
    public static String getRecentLogText(int n) {
        synchronized (VexVpnService.logBuf) {
            return f.g(f.h(VexVpnService.logBuf, n), "\n", null, null, null, 62);
        }
    }
}
