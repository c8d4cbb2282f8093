package app.ui;

import android.util.Log;

import io.nekohasekai.libbox.BoxService;
import io.nekohasekai.libbox.PlatformInterface;

public final class VpnCore {

    public static final LockScreen stats = new LockScreen();

    public static volatile boolean running;

    public final PlatformInterface platform;

    public BoxService service;

    public VpnCore(String tunConfig, PlatformInterface platform) {
        this.platform = platform;
    }

    /**
     * The field is cleared before closing, so a repeated stop finds null and does nothing. Close
     * errors are logged, not thrown.
     */
    public final void stop() {
        BoxService s = service;
        service = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception e) {
                Log.w("VexCore", "close core: " + e.getMessage());
            }
        }
    }
}
