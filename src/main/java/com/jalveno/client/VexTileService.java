package com.jalveno.client;

import app.vex.bg.VpnTileJobHelpers;

import tasks.TileAction;

import android.graphics.drawable.Icon;

import app.ui.ResultLambda;
import app.ui.VpnUiHelper;

import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import kotlin.jvm.internal.Intrinsics;

public final class VexTileService extends TileService {

    public static final int DEFAULT_STATE = 0;

    // Mirrors the VPN's current UI state onto the quick-settings tile
    public final void refreshTile() {
        Tile tile = getQsTile();
        if (tile == null) {
            return;
        }
        try {
            VpnTileJobHelpers.setTileLabelVpn(tile);
            tile.setIcon(Icon.createWithResource(this, R.mipmap.ic_launcher));
            // Tile.setSubtitle exists from API 29 on; older releases show the state alone.
            String state = VexVpnService.uiState;
            if (Intrinsics.areEqual(state, "connected")) {
                VpnTileJobHelpers.setTileActive(tile);
                if (Build.VERSION.SDK_INT >= 29) VpnUiHelper.setConnectedSubtitle(tile);
            } else if (Intrinsics.areEqual(state, "connecting")) {
                VpnTileJobHelpers.setTileActive(tile);
                if (Build.VERSION.SDK_INT >= 29) VpnUiHelper.setConnectingSubtitle(tile);
            } else {
                VpnTileJobHelpers.setTileInactive(tile);
                if (Build.VERSION.SDK_INT >= 29) VpnUiHelper.setDisconnectedSubtitle(tile);
            }
            tile.updateTile();
        } catch (Throwable t) {
        }
    }

    @Override  // android.service.quicksettings.TileService
    public final void onStartListening() {
        super.onStartListening();
        VexVpnService.tileListener = new ResultLambda(3, this);
        refreshTile();
    }

    @Override  // android.service.quicksettings.TileService
    public final void onStopListening() {
        if (VexVpnService.tileListener != null) {
            VexVpnService.tileListener = null;
        }
        super.onStopListening();
    }

    @Override  // android.service.quicksettings.TileService
    public final void onClick() {
        super.onClick();
        TileAction task = new TileAction(8, this);
        try {
            if (Build.VERSION.SDK_INT < 22 || !isLocked()) {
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
