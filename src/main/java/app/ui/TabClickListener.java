/*
 * Click listener with two kinds. Kind 0 switches MainActivity to the tab numbered value. Any other
 * kind stores value as the per-app mode in settings through a SettingsBuilder.
 */
package app.ui;

import android.view.View;

import com.jalveno.client.MainActivity;

public final class TabClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int value;

    @Override
    public final void onClick(View view) {
        Object target = this.target;
        int value = this.value;
        switch (this.kind) {
            case 0:
                ((MainActivity) target).switchTab(value);
                return;
            default:
                SettingsBuilder settingsBuilder = (SettingsBuilder) target;
                MainActivity mainActivity = settingsBuilder.getAct();
                mainActivity.getStore().settings.setPerAppMode(value);
                // The new mode is saved to the store before refreshPerAppState is called.
                mainActivity.getStore().saveSettings();
                settingsBuilder.refreshPerAppState();
                return;
        }
    }

    public TabClickListener(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }
}
