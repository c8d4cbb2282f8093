/*
 * Small static wrappers around a quick-settings VPN tile and the VPN service: they set the tile's
 * label and its active or inactive state, look up a package's uid, and stop the service's
 * foreground state.
 */
package app.vex.bg;

import android.app.Service;
import android.content.pm.PackageManager;
import android.service.quicksettings.Tile;

import com.jalveno.client.VexVpnService;

public abstract class VpnTileJobHelpers {
    public static void setTileLabelVpn(Tile vpnTile) {
        vpnTile.setLabel("VPN");
    }

    public static void setTileActive(Tile vpnTile) {
        vpnTile.setState(Tile.STATE_ACTIVE);
    }

    public static void setTileInactive(Tile vpnTile) {
        vpnTile.setState(Tile.STATE_INACTIVE);
    }

    /**
     * Flags 0 asks for no extra lookup options; a package that is not installed throws
     * NameNotFoundException.
     */
    public static int getPackageUid(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageUid(packageName, 0);
    }

    public static void stopForegroundNotification(VexVpnService service) {
        // The foreground notification is removed as well.
        service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }
}
