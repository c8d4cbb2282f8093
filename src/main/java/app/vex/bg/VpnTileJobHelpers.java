package app.vex.bg;

import android.content.pm.PackageManager;
import android.service.quicksettings.Tile;

import com.jalveno.client.VexVpnService;

public abstract class VpnTileJobHelpers {
    public static void setTileLabelVpn(Tile vpnTile) {
        vpnTile.setLabel("VPN");
    }

    public static void setTileActive(Tile vpnTile) {
        // 2 is Tile.STATE_ACTIVE.
        vpnTile.setState(2);
    }

    public static void setTileInactive(Tile vpnTile) {
        // 1 is Tile.STATE_INACTIVE.
        vpnTile.setState(1);
    }

    public static int getPackageUid(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException when the package is not installed. Flags 0 asks for no
        // extra lookup options.
        return packageManager.getPackageUid(packageName, 0);
    }

    public static void stopForegroundNotification(VexVpnService vexVpnService) {
        // 1 is STOP_FOREGROUND_REMOVE, so the foreground notification is removed as well.
        vexVpnService.stopForeground(1);
    }
}
