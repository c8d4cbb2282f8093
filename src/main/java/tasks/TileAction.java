package tasks;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.jalveno.client.MainActivity;
import com.jalveno.client.VexTileService;
import com.jalveno.client.VexVpnService;

/**
 * The quick-settings tile's click (kind 8, the only kind): stops the VPN when it is connected or
 * connecting, otherwise opens MainActivity asking it to connect (EXTRA_AUTO_CONNECT).
 */
public final class TileAction implements Runnable {
    public final int kind;
    public final VexTileService tile;

    public TileAction(int kind, VexTileService tile) {
        this.kind = kind;
        this.tile = tile;
    }

    @Override
    public final void run() {
        String state = VexVpnService.uiState;
        if (state.equals("connected") || state.equals("connecting")) {
            this.tile.startService(new Intent(this.tile, VexVpnService.class).setAction(VexVpnService.ACTION_STOP));
            return;
        }
        Intent open = new Intent(this.tile, MainActivity.class)
                .putExtra(MainActivity.EXTRA_AUTO_CONNECT, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From API 34 on, the tile may only start an activity through a PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            this.tile.startActivityAndCollapse(PendingIntent.getActivity(this.tile, 2, open,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            this.tile.startActivityAndCollapse(open);
        }
    }
}
