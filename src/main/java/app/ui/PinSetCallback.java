package app.ui;

import com.jalveno.client.MainActivity;

import app.vex.bg.StatusToast;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * The second argument's type depends on the mode: a Number in modes 0 and 1, and a String
 * otherwise. A mismatch throws ClassCastException.
 */
public final class PinSetCallback extends Lambda implements Function2 {
    public final int mode;
    /**
     * owner is a SettingsBuilder in modes 0 and 1, and a MainActivity in any other mode.
     */
    public final Object owner;

    public PinSetCallback(int mode, Object owner) {
        super(2);
        this.mode = mode;
        this.owner = owner;
    }

    @Override  // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        String st = (String) obj;
        switch (this.mode) {
            case 0:
                int pinLen = ((Number) obj2).intValue();
                Intrinsics.checkNotNullParameter(st, "hash");
                SettingsBuilder settingsBuilder = (SettingsBuilder) this.owner;
                // The hash and length are written together and saved once, and then the settings
                // are rebuilt to show the new state.
                settingsBuilder.getAct().getStore().settings.setPinHash(st);
                MainActivity mainActivity = settingsBuilder.getAct();
                mainActivity.getStore().settings.setPinLen(pinLen);
                mainActivity.getStore().saveSettings();
                mainActivity.toast("قفل برنامه فعال شد 🎉");
                mainActivity.rebuildSettings();
                break;
            // These are the same steps as mode 0; only the toast text differs.
            case 1:
                int pinLen2 = ((Number) obj2).intValue();
                Intrinsics.checkNotNullParameter(st, "hash");
                SettingsBuilder settingsBuilder2 = (SettingsBuilder) this.owner;
                settingsBuilder2.getAct().getStore().settings.setPinHash(st);
                MainActivity mainActivity2 = settingsBuilder2.getAct();
                mainActivity2.getStore().settings.setPinLen(pinLen2);
                mainActivity2.getStore().saveSettings();
                mainActivity2.toast("رمز برنامه عوض شد");
                mainActivity2.rebuildSettings();
                break;
            default:
                String msg = (String) obj2;
                Intrinsics.checkNotNullParameter(st, "st");
                Intrinsics.checkNotNullParameter(msg, "msg");
                MainActivity mainActivity3 = (MainActivity) this.owner;
                // Posted to mainHandler, so the toast runs on that handler's thread whichever
                // thread called this.
                mainActivity3.mainHandler().post(new StatusToast(mainActivity3, st, msg, 4));
                break;
        }
        return Unit.INSTANCE;
    }
}
