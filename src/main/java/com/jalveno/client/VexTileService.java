/*
 * Quick-settings tile that mirrors the VPN state held in VexVpnService.uiState and hands taps to a
 * TileAction task. onStartListening stores a ResultLambda for this service in the shared static
 * VexVpnService.tileListener and redraws once. onStopListening clears that field again.
 */
package com.jalveno.client;

import app.vex.bg.VpnTileJobHelpers;

import tasks.TileAction;

import android.graphics.drawable.Icon;

import app.ui.ResultLambda;
import app.ui.VpnUiHelper;

import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

public final class VexTileService extends TileService {

    public static final int DEFAULT_STATE = 0;

    // Mirrors the VPN's current UI state onto the quick-settings tile
    public final void refreshTile() {
        Tile tile = getQsTile();
        // A null tile means there is nothing to update.
        if (tile == null) {
            return;
        }
        try {
            VpnTileJobHelpers.setTileLabelVpn(tile);
            tile.setIcon(Icon.createWithResource(this, R.mipmap.ic_launcher));
            // Tile.setSubtitle exists from API 29 on; older releases show the state alone.
            String state = VexVpnService.uiState;
            // Any state other than connected or connecting, including null, shows the tile as
            // inactive.
            if ("connected".equals(state)) {
                VpnTileJobHelpers.setTileActive(tile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) VpnUiHelper.setConnectedSubtitle(tile);
            } else if ("connecting".equals(state)) {
                VpnTileJobHelpers.setTileActive(tile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) VpnUiHelper.setConnectingSubtitle(tile);
            } else {
                VpnTileJobHelpers.setTileInactive(tile);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) VpnUiHelper.setDisconnectedSubtitle(tile);
            }
            // Changes made above reach the system UI only after updateTile.
            tile.updateTile();
        } catch (Throwable t) {
        }
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        VexVpnService.tileListener = new ResultLambda(3, this);
        refreshTile();
    }

    @Override
    public final void onStopListening() {
        if (VexVpnService.tileListener != null) {
            VexVpnService.tileListener = null;
        }
        super.onStopListening();
    }

    @Override
    public final void onClick() {
        super.onClick();
        TileAction task = new TileAction(8, this);
        try {
            // isLocked exists from API 22 on; on a locked device, unlockAndRun asks the user to
            // unlock before the task runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || !isLocked()) {
                task.run();
            } else {
                unlockAndRun(task);
            }
        } catch (Throwable t) {
            try {
                task.run();
            } catch (Throwable inner) {
            }
        }
    }
}
