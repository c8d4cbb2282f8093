/*
 * Applies a switch change on the settings screen to the stored settings, choosing the setting by
 * id. Ids 0 to 13 each write one boolean field and save. Id 14 also applies the keep-screen-on
 * flag to the activity at once. Any other id turns the app lock on or off through LockScreen
 * prompts and writes nothing directly. Each save happens in the same call as its write, so the
 * toggle is persisted before invoke returns.
 */
package app.ui;

import com.jalveno.client.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SettingToggleAction extends Lambda<Unit> implements Function1<Boolean, Unit> {
    /**
     * Ids 0 to 14 each name a fixed setting; any other value means the app lock.
     */
    public final int id;
    public final SettingsBuilder owner;

    public SettingToggleAction(SettingsBuilder owner, int id) {
        super(1);
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final Unit invoke(Boolean value) {
        // Unboxing: a null Boolean throws NullPointerException here.
        boolean checked = value;
        SettingsBuilder builder = this.owner;
        switch (this.id) {
            case 0:
                // Every fixed case follows the same set-then-save pattern; a case without the save
                // would leave its change unsaved by this call.
                builder.getAct().getStore().settings.setRelockOnExit(checked);
                builder.getAct().getStore().saveSettings();
                break;
            case 1:
                builder.getAct().getStore().settings.setSniffing(checked);
                builder.getAct().getStore().saveSettings();
                break;
            case 2:
                builder.getAct().getStore().settings.setIpv6(checked);
                builder.getAct().getStore().saveSettings();
                break;
            case 3:
                builder.getAct().getStore().settings.setBypassLan(checked);
                builder.getAct().getStore().saveSettings();
                break;
            case 4:
                builder.getAct().getStore().settings.setAutoConnect(checked);
                builder.getAct().getStore().saveSettings();
                break;
            case 5:
                builder.getAct().getStore().settings.setMux(checked);
                builder.getAct().getStore().saveSettings();
                break;
            case 6:
                builder.getAct().getStore().settings.setMuxPadding(checked);
                builder.getAct().getStore().saveSettings();
                break;
            case 7:
                builder.getAct().getStore().settings.setTcpFastOpen(checked);
                builder.getAct().getStore().saveSettings();
                break;
            case 8:
                builder.getAct().getStore().settings.setAllowInsecure(checked);
                builder.getAct().getStore().saveSettings();
                break;
            case 9:
                builder.getAct().getStore().settings.setAutoReconnect(checked);
                builder.getAct().getStore().saveSettings();
                break;
            case 10:
                builder.getAct().getStore().settings.setAutoNetTest(checked);
                builder.getAct().getStore().saveSettings();
                break;
            case 11:
                builder.getAct().getStore().settings.setHapticOnConnect(checked);
                builder.getAct().getStore().saveSettings();
                break;
            case 12:
                builder.getAct().getStore().settings.setShowNotifSpeed(checked);
                builder.getAct().getStore().saveSettings();
                break;
            case 13:
                builder.getAct().getStore().settings.setShowExitIp(checked);
                builder.getAct().getStore().saveSettings();
                break;
            case 14:
                builder.getAct().getStore().settings.setKeepScreenOn(checked);
                // The activity is fetched once and reused for saving and applying.
                MainActivity activity = builder.getAct();
                activity.getStore().saveSettings();
                // Only this setting is also applied to the activity in the same call; the other
                // cases only store their value.
                activity.applyKeepScreenOn();
                break;
            default:
                // App lock: enabling asks for a new PIN, disabling asks for the current one.
                if (checked) {
                    // The callback, PinSetCallback mode 0, stores the new hash and length;
                    // SettingsRebuildAction mode 0 only rebuilds the settings screen.
                    LockScreen.showSetPinPrompt(builder.getAct(), new PinSetCallback(0, builder), new SettingsRebuildAction(builder, 0));
                } else {
                    // Mode 1 clears the hash, sets the length to 0, saves and rebuilds; mode 2
                    // only rebuilds. The prompt decides which one runs.
                    LockScreen.showCurrentPinPrompt(builder.getAct(), "برای برداشتن قفل، رمز را وارد کن", new SettingsRebuildAction(builder, 1), new SettingsRebuildAction(builder, 2));
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
