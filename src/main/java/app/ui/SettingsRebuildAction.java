package app.ui;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Modes other than 1 and 4 only rebuild the settings screen.
 */
public final class SettingsRebuildAction extends Lambda implements Function0 {
    public final int mode;
    public final SettingsBuilder owner;

    public SettingsRebuildAction(SettingsBuilder owner, int mode) {
        super(0);
        this.mode = mode;
        this.owner = owner;
    }

    @Override  // kotlin.jvm.functions.Function0
    public final Object invoke() {
        SettingsBuilder settingsBuilder = this.owner;
        switch (this.mode) {
            case 0:
                settingsBuilder.getAct().rebuildSettings();
                break;
            case 1:
                // The hash and length are cleared together and saved before the toast and the
                // rebuild.
                settingsBuilder.getAct().getStore().settings.setPinHash("");
                MainActivity mainActivity = settingsBuilder.getAct();
                mainActivity.getStore().settings.setPinLen(0);
                mainActivity.getStore().saveSettings();
                mainActivity.toast("قفل برنامه برداشته شد");
                mainActivity.rebuildSettings();
                break;
            case 2:
                settingsBuilder.getAct().rebuildSettings();
                break;
            case 3:
                settingsBuilder.getAct().rebuildSettings();
                break;
            case 4:
                MainActivity mainActivity2 = settingsBuilder.getAct();
                // Opens a new-PIN prompt. Its result goes to PinSetCallback mode 1, and its other
                // callback is mode 3, which only rebuilds.
                LockScreen.showSetPinPrompt(mainActivity2, new PinSetCallback(1, settingsBuilder), new SettingsRebuildAction(settingsBuilder, 3));
                break;
            default:
                settingsBuilder.getAct().rebuildSettings();
                break;
        }
        return Unit.INSTANCE;
    }
}
