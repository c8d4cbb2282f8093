package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Insets;
import android.net.VpnService;
import android.view.WindowInsets;

import java.util.concurrent.Executor;

/**
 * Static helpers wrapping platform calls on WindowInsets builders, VpnService.Builder,
 * quick-settings tiles and service binding.
 */
public abstract class VpnUiHelper {
    public static WindowInsets.Builder createInsetsBuilder() { return new WindowInsets.Builder(); }
    public static WindowInsets.Builder createInsetsBuilderFrom(WindowInsets base) { return new WindowInsets.Builder(base); }
    public static void setNotMetered(VpnService.Builder b) { b.setMetered(false); }
    public static void setConnectedSubtitle(android.service.quicksettings.Tile t)    { t.setSubtitle("متصل"); }
    public static void setDisconnectedSubtitle(android.service.quicksettings.Tile t) { t.setSubtitle("قطع"); }
    public static void setConnectingSubtitle(android.service.quicksettings.Tile t)   { t.setSubtitle("در حال اتصال…"); }
    public static void setStableInsets(
            android.view.WindowInsets.Builder b, Insets insets) {b.setStableInsets(insets);
    }

    public static void setSystemInsets(
            android.view.WindowInsets.Builder b, Insets insets) {
        b.setSystemWindowInsets(insets);
    }    public static boolean bindVpnService(Context ctx, Intent intent, Executor executor, ServiceConnection conn) {
        // BIND_AUTO_CREATE starts the service if it is not running. The other two flags tie its
        // importance to the caller's activity and pass on the caller's capabilities. A false
        // result means the bind failed.
        return ctx.bindService(intent,
                Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY | Context.BIND_INCLUDE_CAPABILITIES,
                executor, conn);
    }

}
