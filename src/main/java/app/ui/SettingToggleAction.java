package app.ui;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Writes one boolean setting chosen by id and saves the store immediately.
 */
public final class SettingToggleAction extends Lambda implements Function1 {
    public final int id;
    public final SettingsBuilder owner;

    public SettingToggleAction(SettingsBuilder owner, int id) {
        super(1);
        this.id = id;
        this.owner = owner;
    }

    @Override  // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Unboxing a null argument throws before any setting changes.
        boolean checked = (Boolean) obj;
        SettingsBuilder settingsBuilder = this.owner;
        // Ids 0 to 14 map to one setting each. Any other id, including a negative one, falls to
        // the app-lock branch, so a new toggle needs its own case.
        switch (this.id) {
            case 0:
                settingsBuilder.activity.getStore().settings.setRelockOnExit(checked);
                settingsBuilder.activity.getStore().save();
                break;
            case 1:
                settingsBuilder.activity.getStore().settings.setSniffing(checked);
                settingsBuilder.activity.getStore().save();
                break;
            case 2:
                settingsBuilder.activity.getStore().settings.setIpv6(checked);
                settingsBuilder.activity.getStore().save();
                break;
            case 3:
                settingsBuilder.activity.getStore().settings.setBypassLan(checked);
                settingsBuilder.activity.getStore().save();
                break;
            case 4:
                settingsBuilder.activity.getStore().settings.setAutoConnect(checked);
                settingsBuilder.activity.getStore().save();
                break;
            case 5:
                settingsBuilder.activity.getStore().settings.setMux(checked);
                settingsBuilder.activity.getStore().save();
                break;
            case 6:
                settingsBuilder.activity.getStore().settings.setMuxPadding(checked);
                settingsBuilder.activity.getStore().save();
                break;
            case 7:
                settingsBuilder.activity.getStore().settings.setTcpFastOpen(checked);
                settingsBuilder.activity.getStore().save();
                break;
            case 8:
                settingsBuilder.activity.getStore().settings.setAllowInsecure(checked);
                settingsBuilder.activity.getStore().save();
                break;
            case 9:
                settingsBuilder.activity.getStore().settings.setAutoReconnect(checked);
                settingsBuilder.activity.getStore().save();
                break;
            case 10:
                settingsBuilder.activity.getStore().settings.setAutoNetTest(checked);
                settingsBuilder.activity.getStore().save();
                break;
            case 11:
                settingsBuilder.activity.getStore().settings.setHapticOnConnect(checked);
                settingsBuilder.activity.getStore().save();
                break;
            case 12:
                settingsBuilder.activity.getStore().settings.setShowNotifSpeed(checked);
                settingsBuilder.activity.getStore().save();
                break;
            case 13:
                settingsBuilder.activity.getStore().settings.setShowExitIp(checked);
                settingsBuilder.activity.getStore().save();
                break;
            case 14:
                settingsBuilder.activity.getStore().settings.setKeepScreenOn(checked);
                MainActivity mainActivity = settingsBuilder.activity;
                mainActivity.getStore().save();
                // This is applied after saving, so the window follows the stored value.
                mainActivity.applyKeepScreenOn();
                break;
            default:
                // App lock: enabling asks for a new PIN, disabling asks for the current one.
                if (checked) {
                    MainActivity mainActivity2 = settingsBuilder.activity;
                    // Nothing is stored here. PinSetCallback mode 0 saves the hash and length, and
                    // SettingsRebuildAction mode 0 only rebuilds the screen.
                    LockScreen.showSetPinPrompt(mainActivity2, new PinSetCallback(0, settingsBuilder), new SettingsRebuildAction(settingsBuilder, 0));
                } else {
                    MainActivity mainActivity3 = settingsBuilder.activity;
                    // Mode 1 clears the stored hash and length, while mode 2 only rebuilds and
                    // leaves the stored PIN as it is.
                    LockScreen.showCurrentPinPrompt(mainActivity3, "برای برداشتن قفل، رمز را وارد کن", new SettingsRebuildAction(settingsBuilder, 1), new SettingsRebuildAction(settingsBuilder, 2));
                }
                break;
        }
        // The switch state itself is not kept here. For the lock, the screen is redrawn from the
        // store by the callbacks.
        return Unit.INSTANCE;
    }
}
