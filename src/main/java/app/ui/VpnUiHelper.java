/*
 * Each method makes one call: it marks a VPN builder's network as not metered, or sets a
 * quick-settings tile subtitle to a fixed connected, disconnected or connecting label.
 */
package app.ui;

import android.net.VpnService;

/**
 * Static helpers wrapping platform calls on VpnService.Builder and quick-settings tiles.
 */
public abstract class VpnUiHelper {
    public static void setNotMetered(VpnService.Builder b) { b.setMetered(false); }
    public static void setConnectedSubtitle(android.service.quicksettings.Tile t)    { t.setSubtitle("متصل"); }
    public static void setDisconnectedSubtitle(android.service.quicksettings.Tile t) { t.setSubtitle("قطع"); }
    public static void setConnectingSubtitle(android.service.quicksettings.Tile t)   { t.setSubtitle("در حال اتصال…"); }

}
