/*
 * Two-argument callback with three uses, chosen by mode. Modes 0 and 1 receive a PIN hash and its
 * length, store both in the activity's settings, save, show a toast and rebuild the settings
 * screen; the two differ only in the toast text. Any other mode treats the owner as the activity
 * and the arguments as a state string and a message, and posts a ServiceStateTask to the main
 * handler.
 */
package app.ui;

import com.jalveno.client.MainActivity;

import app.vex.bg.ServiceStateTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PinSetCallback extends Lambda implements Function2 {
    public final int mode;
    /**
     * A SettingsBuilder for modes 0 and 1 and a MainActivity otherwise; an owner of the wrong type
     * throws ClassCastException at the cast.
     */
    public final Object owner;

    public PinSetCallback(int mode, Object owner) {
        super(2);
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        String hashOrState = (String) first;
        switch (this.mode) {
            case 0:
                // Here the second argument must be a Number; in the default branch it is a String.
                int pinLen = ((Number) second).intValue();
                SettingsBuilder settingsBuilder = (SettingsBuilder) this.owner;
                // The hash and the length are both written before saveSettings, so a single save
                // persists both.
                settingsBuilder.getAct().getStore().settings.setPinHash(hashOrState);
                MainActivity mainActivity = settingsBuilder.getAct();
                mainActivity.getStore().settings.setPinLen(pinLen);
                mainActivity.getStore().saveSettings();
                mainActivity.toast("قفل برنامه فعال شد 🎉");
                mainActivity.rebuildSettings();
                break;
            case 1:
                int newPinLen = ((Number) second).intValue();
                SettingsBuilder settingsUi = (SettingsBuilder) this.owner;
                settingsUi.getAct().getStore().settings.setPinHash(hashOrState);
                MainActivity act = settingsUi.getAct();
                act.getStore().settings.setPinLen(newPinLen);
                act.getStore().saveSettings();
                act.toast("رمز برنامه عوض شد");
                act.rebuildSettings();
                break;
            default:
                String msg = (String) second;
                Intrinsics.checkNotNullParameter(hashOrState, "st");
                Intrinsics.checkNotNullParameter(msg, "msg");
                MainActivity activity = (MainActivity) this.owner;
                // Posting runs the ServiceStateTask later on the main handler's thread instead of
                // on the calling thread.
                activity.mainHandler().post(new ServiceStateTask(activity, hashOrState, msg, 4));
                break;
        }
        return Unit.INSTANCE;
    }
}
