package app.ui;

import com.jalveno.client.VexVpnService;

import java.util.ListIterator;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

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
            // Walks backward from position logBuf.size(), so the first match found is the newest.
            for (ListIterator<String> it = VexVpnService.logBuf.listIterator(VexVpnService.logBuf.size()); it.hasPrevious(); ) {
                String line = it.previous();
                if (StringsKt.contains(line, "ERROR", true) || StringsKt.contains(line, "error", true)) {
                    String err = StringsKt.substringAfter(line, "ERROR ", line);
                    // If err is empty, the whole line is used instead.
                    return StringsKt.take(err.length() == 0 ? line : err, 220);
                }
            }
            // Also reached when the buffer is empty.
            return null;
        }
    }

    public static String getLogText() {
        synchronized (VexVpnService.logBuf) {
            return String.join("\n", VexVpnService.logBuf);
        }
    }
    public static String getRecentLogText(int n) {
        synchronized (VexVpnService.logBuf) {
            return String.join("\n", CollectionsKt.takeLast(VexVpnService.logBuf, n));
        }
    }
}
