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

    @Override  // android.widget.AdapterView$OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        String str;
        switch (this.mode) {
            case 0:
                SettingsBuilder settingsBuilder = this.owner;
                // Setting a spinner's selection in code also calls this listener, so the building
                // flag keeps the initial selection from being written back.
                if (!settingsBuilder.building) {
                    MainActivity mainActivity = settingsBuilder.getAct();
                    // Positions 1, 2 and 3 give prefer_ipv6, ipv4_only and ipv6_only. Position 0
                    // and any other position give prefer_ipv4.
                    if (i != 1) {
                        if (i == 2) {
                            str = "ipv4_only";
                        } else if (i != 3) {
                            str = "prefer_ipv4";
                        } else {
                            str = "ipv6_only";
                        }
                    } else {
                        str = "prefer_ipv6";
                    }
                    mainActivity.getStore().settings.setDomainStrategy(str);
                    mainActivity.getStore().saveSettings();
                    break;
                }
                break;
            case 1:
                SettingsBuilder settingsBuilder2 = this.owner;
                if (!settingsBuilder2.building) {
                    MainActivity mainActivity2 = settingsBuilder2.getAct();
                    // Position 1 is warning, 2 is debug, and any other position is info.
                    if (i != 1) {
                        if (i == 2) {
                            str = "debug";
                        } else {
                            str = "info";
                        }
                    } else {
                        str = "warning";
                    }
                    mainActivity2.getStore().settings.setLogLevel(str);
                    mainActivity2.getStore().saveSettings();
                    break;
                }
                break;
            case 2:
                SettingsBuilder settingsBuilder3 = this.owner;
                if (!settingsBuilder3.building) {
                    MainActivity mainActivity3 = settingsBuilder3.getAct();
                    // Position 0 stores 2, position 2 stores 8, and any other position stores 4.
                    mainActivity3.getStore().settings.setPingTimeout(i != 0 ? i != 2 ? 4 : 8 : 2);
                    mainActivity3.getStore().saveSettings();
                    break;
                }
                break;
            default:
                SettingsBuilder settingsBuilder4 = this.owner;
                if (!settingsBuilder4.building) {
                    MainActivity mainActivity4 = settingsBuilder4.getAct();
                    // Position 0 stores 30, 2 stores 300, 3 stores 0, and any other position
                    // stores 60. The auto refresh is restarted after saving so it picks up the new
                    // value.
                    mainActivity4.getStore().settings.setFreeRefreshSec(i != 0 ? i != 2 ? i != 3 ? 60 : 0 : 300 : 30);
                    mainActivity4.getStore().saveSettings();
                    mainActivity4.restartFreeAutoRefresh();
                    break;
                }
                break;
        }
    }

    @Override  // android.widget.AdapterView$OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
        // No mode stores anything when the selection is cleared.
        switch (this.mode) {
        }
    }
}
