package app.vex.bg;

import android.app.job.JobInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.service.quicksettings.Tile;

import com.jalveno.client.VexVpnService;

public abstract class VpnTileJobHelpers {
    /**
     * The delay is in milliseconds.
     */
    public static void setContentTriggerMaxDelay(JobInfo.Builder builder, long durationMs) {
        builder.setTriggerContentMaxDelay(durationMs);
    }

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

    public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static void doNothing() {
    }

    /**
     * The delay is in milliseconds.
     */
    public static void setContentTriggerUpdateDelay(JobInfo.Builder builder, long durationMs) {
        builder.setTriggerContentUpdateDelay(durationMs);
    }

    public static void addTriggerContentUri(JobInfo.Builder builder, JobInfo.TriggerContentUri uri) {
        builder.addTriggerContentUri(uri);
    }

    public static void stopForegroundNotification(VexVpnService vexVpnService) {
        // 1 is STOP_FOREGROUND_REMOVE, so the foreground notification is removed as well.
        vexVpnService.stopForeground(1);
    }
}
