/*
 * No-argument action used as an outcome of the PIN prompts on the settings screen. Mode 1 removes
 * the app lock by storing an empty hash and a length of 0, then saves and rebuilds. Mode 4 opens a
 * prompt for a new PIN whose result goes to PinSetCallback mode 1. Modes 0, 2, 3 and any other
 * value only rebuild the settings screen.
 */
package app.ui;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SettingsRebuildAction extends Lambda implements Function0 {
    public final int mode;
    public final SettingsBuilder owner;

    public SettingsRebuildAction(SettingsBuilder owner, int mode) {
        super(0);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        SettingsBuilder builder = this.owner;
        switch (this.mode) {
            case 0:
                builder.getAct().rebuildSettings();
                break;
            case 1:
                // The hash and the length are both reset before the single save, so the stored
                // lock is removed in one step.
                builder.getAct().getStore().settings.setPinHash("");
                MainActivity activity = builder.getAct();
                activity.getStore().settings.setPinLen(0);
                activity.getStore().saveSettings();
                activity.toast("قفل برنامه برداشته شد");
                activity.rebuildSettings();
                break;
            case 2:
                builder.getAct().rebuildSettings();
                break;
            case 3:
                builder.getAct().rebuildSettings();
                break;
            case 4:
                // Mode 3, passed as the other outcome, also ends with only a rebuild.
                LockScreen.showSetPinPrompt(builder.getAct(), new PinSetCallback(1, builder), new SettingsRebuildAction(builder, 3));
                break;
            default:
                builder.getAct().rebuildSettings();
                break;
        }
        return Unit.INSTANCE;
    }
}
