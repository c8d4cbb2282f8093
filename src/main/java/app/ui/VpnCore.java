package app.ui;

import android.util.Log;

import io.nekohasekai.libbox.BoxService;
import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.PlatformInterface;

public final class VpnCore {

    public static final LockScreen libboxSetup = new LockScreen();

    public static volatile boolean libboxReady;

    public final PlatformInterface platform;

    public BoxService service;

    // The core's JSON config (CoreLoop.buildConfig).
    public final String config;

    public VpnCore(String config, PlatformInterface platform) {
        this.platform = platform;
        this.config = config;
    }

    /**
     * Creates the core from the config and starts it (it opens the tunnel through the platform). A
     * core that fails to start is closed and the error thrown, so no half-started core is kept.
     */
    public final void start() throws Exception {
        BoxService s = Libbox.newService(config, platform);
        try {
            s.start();
        } catch (Exception e) {
            try { s.close(); } catch (Exception ignored) {}
            throw e;
        }
        service = s;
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
