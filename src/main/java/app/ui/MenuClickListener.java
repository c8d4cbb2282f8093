/*
 * Routes a click on a home screen control to a HomePage action chosen by the kind given at
 * construction: 0 opens servers, 1 opens the APK download, 2 dismisses the update banner, and any
 * other value toggles power.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class MenuClickListener implements View.OnClickListener {
    public final int kind;
    public final HomePage card;

    public MenuClickListener(HomePage card, int kind) {
        this.kind = kind;
        this.card = card;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                HomePage serversCard = this.card;
                Intrinsics.checkNotNullParameter(serversCard, "this$0");
                serversCard.activity.gotoServers();
                return;
            case 1:
                HomePage downloadCard = this.card;
                Intrinsics.checkNotNullParameter(downloadCard, "this$0");
                downloadCard.activity.openApkDownload();
                return;
            case 2:
                HomePage dismissCard = this.card;
                Intrinsics.checkNotNullParameter(dismissCard, "this$0");
                View updateWrap = dismissCard.updateWrap;
                // The banner view must be set before this click runs; otherwise an uninitialized
                // property exception is thrown.
                if (updateWrap == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("updateWrap");
                    throw null;
                }
                // The banner is hidden and takes no space.
                updateWrap.setVisibility(View.GONE);
                try {
                    // Only a positive version is stored, so a banner without one is hidden now but
                    // not remembered as dismissed.
                    if (dismissCard.updateVersion > 0) {
                        dismissCard.activity.getSharedPreferences("vex_gate", Context.MODE_PRIVATE).edit().putInt("upd_dismissed", dismissCard.updateVersion).apply();
                        return;
                    }
                    return;
                } catch (Throwable e) {
                    // A failure while saving the preference is ignored; the banner stays hidden
                    // either way.
                    return;
                }
            default:
                HomePage powerCard = this.card;
                Intrinsics.checkNotNullParameter(powerCard, "this$0");
                powerCard.activity.togglePower();
                return;
        }
    }
}
