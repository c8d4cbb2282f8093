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

    @Override  // kotlin.jvm.functions.Function1
    public final Unit invoke(Boolean obj) {
        // Unboxing a null argument throws before any setting changes.
        boolean checked = (Boolean) obj;
        SettingsBuilder settingsBuilder = this.owner;
        // Ids 0 to 14 map to one setting each. Any other id, including a negative one, falls to
        // the app-lock branch, so a new toggle needs its own case.
        switch (this.id) {
            case 0:
                settingsBuilder.getAct().getStore().settings.setRelockOnExit(checked);
                settingsBuilder.getAct().getStore().saveSettings();
                break;
            case 1:
                settingsBuilder.getAct().getStore().settings.setSniffing(checked);
                settingsBuilder.getAct().getStore().saveSettings();
                break;
            case 2:
                settingsBuilder.getAct().getStore().settings.setIpv6(checked);
                settingsBuilder.getAct().getStore().saveSettings();
                break;
            case 3:
                settingsBuilder.getAct().getStore().settings.setBypassLan(checked);
                settingsBuilder.getAct().getStore().saveSettings();
                break;
            case 4:
                settingsBuilder.getAct().getStore().settings.setAutoConnect(checked);
                settingsBuilder.getAct().getStore().saveSettings();
                break;
            case 5:
                settingsBuilder.getAct().getStore().settings.setMux(checked);
                settingsBuilder.getAct().getStore().saveSettings();
                break;
            case 6:
                settingsBuilder.getAct().getStore().settings.setMuxPadding(checked);
                settingsBuilder.getAct().getStore().saveSettings();
                break;
            case 7:
                settingsBuilder.getAct().getStore().settings.setTcpFastOpen(checked);
                settingsBuilder.getAct().getStore().saveSettings();
                break;
            case 8:
                settingsBuilder.getAct().getStore().settings.setAllowInsecure(checked);
                settingsBuilder.getAct().getStore().saveSettings();
                break;
            case 9:
                settingsBuilder.getAct().getStore().settings.setAutoReconnect(checked);
                settingsBuilder.getAct().getStore().saveSettings();
                break;
            case 10:
                settingsBuilder.getAct().getStore().settings.setAutoNetTest(checked);
                settingsBuilder.getAct().getStore().saveSettings();
                break;
            case 11:
                settingsBuilder.getAct().getStore().settings.setHapticOnConnect(checked);
                settingsBuilder.getAct().getStore().saveSettings();
                break;
            case 12:
                settingsBuilder.getAct().getStore().settings.setShowNotifSpeed(checked);
                settingsBuilder.getAct().getStore().saveSettings();
                break;
            case 13:
                settingsBuilder.getAct().getStore().settings.setShowExitIp(checked);
                settingsBuilder.getAct().getStore().saveSettings();
                break;
            case 14:
                settingsBuilder.getAct().getStore().settings.setKeepScreenOn(checked);
                MainActivity mainActivity = settingsBuilder.getAct();
                mainActivity.getStore().saveSettings();
                // This is applied after saving, so the window follows the stored value.
                mainActivity.applyKeepScreenOn();
                break;
            default:
                // App lock: enabling asks for a new PIN, disabling asks for the current one.
                if (checked) {
                    MainActivity mainActivity2 = settingsBuilder.getAct();
                    // Nothing is stored here. PinSetCallback mode 0 saves the hash and length, and
                    // SettingsRebuildAction mode 0 only rebuilds the screen.
                    LockScreen.showSetPinPrompt(mainActivity2, new PinSetCallback(0, settingsBuilder), new SettingsRebuildAction(settingsBuilder, 0));
                } else {
                    MainActivity mainActivity3 = settingsBuilder.getAct();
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
