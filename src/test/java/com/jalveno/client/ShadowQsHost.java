package com.jalveno.client;

import android.app.PendingIntent;
import android.service.quicksettings.TileService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTileService;

/**
 * The system UI's piece of TileService that Robolectric lacks: from API 34 a tile opens its
 * activity through a PendingIntent, which the quick-settings panel sends.
 */
@Implements(TileService.class)
public class ShadowQsHost extends ShadowTileService {
    @Implementation
    protected void startActivityAndCollapse(PendingIntent activity) throws PendingIntent.CanceledException {
        activity.send();
    }
}
