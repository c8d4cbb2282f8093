package app.ui;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Writes one boolean setting chosen by id and saves the store immediately.
 */
public final class SettingToggleAction extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final int id;
    public final SettingsBuilder owner;

    public SettingToggleAction(SettingsBuilder owner, int id) {
        super(1);
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final Unit invoke(Boolean value) {
        // Unboxing a null argument throws before any setting changes.
        boolean checked = value;
        // Ids 0 to 14 map to one setting each. Any other id, including a negative one, falls to
        // the app-lock branch, so a new toggle needs its own case.
        switch (this.id) {
            case 0:
                owner.getAct().getStore().settings.setRelockOnExit(checked);
                owner.getAct().getStore().saveSettings();
                break;
            case 1:
                owner.getAct().getStore().settings.setSniffing(checked);
                owner.getAct().getStore().saveSettings();
                break;
            case 2:
                owner.getAct().getStore().settings.setIpv6(checked);
                owner.getAct().getStore().saveSettings();
                break;
            case 3:
                owner.getAct().getStore().settings.setBypassLan(checked);
                owner.getAct().getStore().saveSettings();
                break;
            case 4:
                owner.getAct().getStore().settings.setAutoConnect(checked);
                owner.getAct().getStore().saveSettings();
                break;
            case 5:
                owner.getAct().getStore().settings.setMux(checked);
                owner.getAct().getStore().saveSettings();
                break;
            case 6:
                owner.getAct().getStore().settings.setMuxPadding(checked);
                owner.getAct().getStore().saveSettings();
                break;
            case 7:
                owner.getAct().getStore().settings.setTcpFastOpen(checked);
                owner.getAct().getStore().saveSettings();
                break;
            case 8:
                owner.getAct().getStore().settings.setAllowInsecure(checked);
                owner.getAct().getStore().saveSettings();
                break;
            case 9:
                owner.getAct().getStore().settings.setAutoReconnect(checked);
                owner.getAct().getStore().saveSettings();
                break;
            case 10:
                owner.getAct().getStore().settings.setAutoNetTest(checked);
                owner.getAct().getStore().saveSettings();
                break;
            case 11:
                owner.getAct().getStore().settings.setHapticOnConnect(checked);
                owner.getAct().getStore().saveSettings();
                break;
            case 12:
                owner.getAct().getStore().settings.setShowNotifSpeed(checked);
                owner.getAct().getStore().saveSettings();
                break;
            case 13:
                owner.getAct().getStore().settings.setShowExitIp(checked);
                owner.getAct().getStore().saveSettings();
                break;
            case 14:
                owner.getAct().getStore().settings.setKeepScreenOn(checked);
                MainActivity activity = owner.getAct();
                activity.getStore().saveSettings();
                // This is applied after saving, so the window follows the stored value.
                activity.applyKeepScreenOn();
                break;
            default:
                // App lock: enabling asks for a new PIN, disabling asks for the current one.
                if (checked) {
                    // Nothing is stored here. PinSetCallback mode 0 saves the hash and length, and
                    // SettingsRebuildAction mode 0 only rebuilds the screen.
                    LockScreen.showSetPinPrompt(owner.getAct(), new PinSetCallback(0, owner), new SettingsRebuildAction(owner, 0));
                } else {
                    // Mode 1 clears the stored hash and length, while mode 2 only rebuilds and
                    // leaves the stored PIN as it is.
                    LockScreen.showCurrentPinPrompt(owner.getAct(), "برای برداشتن قفل، رمز را وارد کن", new SettingsRebuildAction(owner, 1), new SettingsRebuildAction(owner, 2));
                }
                break;
        }
        // The switch state itself is not kept here. For the lock, the screen is redrawn from the
        // store by the callbacks.
        return Unit.INSTANCE;
    }
}
