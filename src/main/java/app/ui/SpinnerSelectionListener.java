/*
 * Saves a spinner choice on the settings screen by mapping its position to a stored value. The
 * mode picks the setting: 0 is the domain strategy, 1 the log level, 2 the ping timeout and any
 * other value the free refresh interval. Each branch checks the owner's building flag, then writes
 * one field and saves; the refresh branch also restarts the activity's free auto-refresh.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.jalveno.client.MainActivity;

// Selections made while the settings screen is being built are ignored.
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final SettingsBuilder owner;

    public SpinnerSelectionListener(SettingsBuilder owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String value;
        switch (this.mode) {
            case 0:
                SettingsBuilder strategyBuilder = this.owner;
                // The flag is read on every call, so it must be cleared after setup before any
                // choice is stored.
                if (!strategyBuilder.building) {
                    MainActivity activity = strategyBuilder.getAct();
                    // Mapping: 1 gives prefer_ipv6, 2 gives ipv4_only, 3 gives ipv6_only, and 0 or
                    // any other position gives prefer_ipv4.
                    if (position != 1) {
                        if (position == 2) {
                            value = "ipv4_only";
                        } else if (position != 3) {
                            value = "prefer_ipv4";
                        } else {
                            value = "ipv6_only";
                        }
                    } else {
                        value = "prefer_ipv6";
                    }
                    activity.getStore().settings.setDomainStrategy(value);
                    activity.getStore().saveSettings();
                    break;
                }
                break;
            case 1:
                SettingsBuilder logLevelBuilder = this.owner;
                if (!logLevelBuilder.building) {
                    MainActivity activity = logLevelBuilder.getAct();
                    // Mapping: 1 gives warning, 2 gives debug, and 0 or any other position gives
                    // info.
                    if (position != 1) {
                        if (position == 2) {
                            value = "debug";
                        } else {
                            value = "info";
                        }
                    } else {
                        value = "warning";
                    }
                    activity.getStore().settings.setLogLevel(value);
                    activity.getStore().saveSettings();
                    break;
                }
                break;
            case 2:
                SettingsBuilder pingTimeoutBuilder = this.owner;
                if (!pingTimeoutBuilder.building) {
                    MainActivity activity = pingTimeoutBuilder.getAct();
                    // Mapping: 0 gives 2, 2 gives 8, and 1 or any other position gives 4.
                    activity.getStore().settings.setPingTimeout(position != 0 ? position != 2 ? 4 : 8 : 2);
                    activity.getStore().saveSettings();
                    break;
                }
                break;
            default:
                SettingsBuilder freeRefreshBuilder = this.owner;
                if (!freeRefreshBuilder.building) {
                    MainActivity activity = freeRefreshBuilder.getAct();
                    // Mapping: 0 gives 30, 2 gives 300, 3 gives 0, and 1 or any other position
                    // gives 60.
                    activity.getStore().settings.setFreeRefreshSec(position != 0 ? position != 2 ? position != 3 ? 60 : 0 : 300 : 30);
                    activity.getStore().saveSettings();
                    // Called after saving, so the stored interval is already the new one when the
                    // restart happens.
                    activity.restartFreeAutoRefresh();
                    break;
                }
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
