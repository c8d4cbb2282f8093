package app.ui;

import android.content.Context;
import android.view.View;

/**
 * One listener class serves several buttons. The kind chooses the action: 0 opens servers, 1 opens
 * the download, 2 dismisses the update banner, and any other value toggles power.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final int kind;
    public final ConnectionCard card;

    public MenuClickListener(ConnectionCard card, int kind) {
        this.kind = kind;
        this.card = card;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.card.activity.gotoServers();
                return;
            case 1:
                this.card.activity.openApkDownload();
                return;
            case 2:
                // The banner is hidden and takes no space.
                this.card.updateWrap.setVisibility(View.GONE);
                try {
                    // A state is recorded as dismissed only when it is positive. If the write
                    // fails, the error is ignored and the banner stays hidden only for now.
                    if (this.card.lastState > 0) {
                        this.card.activity.getSharedPreferences("vex_gate", Context.MODE_PRIVATE).edit().putInt("upd_dismissed", this.card.lastState).apply();
                        return;
                    }
                    return;
                } catch (Throwable e) {
                    return;
                }
            default:
                this.card.activity.togglePower();
                return;
        }
    }
}
