/*
 * One class serves several launchers and the analysis-failure hook. The kind, fixed at
 * construction, decides how onActivityResult treats its value: a Uri for kinds 0 and 1, unread for
 * kind 3, an ActivityResult for kind 4 and the default, and a Boolean for kind 5. Kinds 3 and 4
 * both read and clear activity.pendingConfig, the slot that carries a config across the VPN
 * consent step.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.VpnService;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.jalveno.client.MainActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.jalveno.client.QrScanActivity;

import kotlin.text.StringsKt;

/**
 * Handles the results of MainActivity's launchers, chosen by kind, and reports a failed image analysis.
 */
public final class MainActivityResultCallback implements ActivityResultCallback<Object>, OnFailureListener {
    /**
     * The value passed to onActivityResult must match this branch's cast, or a ClassCastException
     * follows. Kind 2 and any value above 5 fall to the default, QR-result branch.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityResultCallback(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Any Throwable from showing the toast is swallowed, so the failure report cannot itself
     * throw.
     */
    @Override public void onFailure(Exception e) {
        MainActivity mainActivity = activity;
        try {
            Toast.makeText(mainActivity, "تحلیل عکس ناموفق بود", Toast.LENGTH_SHORT).show();
        } catch (Throwable ignored) {}
    }
    @Override public void onActivityResult(Object value) {
        MainActivity mainActivity = activity;
        switch (kind) {
            case 0: {
                Uri u = (Uri) value;
                if (u != null) {
                    // Loading runs on a new thread with UriLoadTask mode 1. Kind 1 loads its Uri
                    // with mode 0.
                    new Thread(new UriLoadTask(mainActivity, u, 1)).start();
                } else {
                    try {
                        Toast.makeText(mainActivity, "عکسی انتخاب نشد", Toast.LENGTH_SHORT).show();
                    } catch (Throwable ignored) {}
                }
                return;
            }
            // Unlike kind 0, a null Uri here is ignored and no toast is shown.
            case 1: {
                Uri u = (Uri) value;
                if (u != null) {
                    new Thread(new UriLoadTask(mainActivity, u, 0)).start();
                }
                return;
            }
            case 3: {
                // The slot is cleared first so a config is used once. It is put back only when
                // VpnService.prepare returns an Intent, meaning consent is still needed, so the
                // permission result can read it.
                String cfg = mainActivity.pendingConfig; mainActivity.pendingConfig = null;
                if (cfg != null) {
                    Intent vi = VpnService.prepare(mainActivity);
                    // Example: when consent is already granted, prepare returns null and
                    // startVpn(cfg) runs at once with no permission screen.
                    if (vi != null) { mainActivity.pendingConfig = cfg; mainActivity.vpnPermLauncher.launch(vi); } else mainActivity.startVpn(cfg);
                }
                return;
            }
            case 4: {
                ActivityResult r = (ActivityResult) value;
                String cfg = mainActivity.pendingConfig;
                mainActivity.pendingConfig = null;
                // A denial or a missing config resets the state to "stopped" and redraws.
                if (r.getResultCode() == Activity.RESULT_OK && cfg != null) {
                    mainActivity.startVpn(cfg);
                } else {
                    mainActivity.setConnectionState("stopped");
                    mainActivity.renderAll();
                    try {
                        Toast.makeText(mainActivity, "دسترسی VPN داده نشد", Toast.LENGTH_SHORT).show();
                    } catch (Throwable ignored) {}
                }
                return;
            }
            case 5: {
                // Unboxing needs a non-null value.
                boolean granted = (Boolean) value;
                if (granted) {
                    Intent i = new Intent(mainActivity, QrScanActivity.class);
                    mainActivity.qrScanLauncher.launch(i);
                } else {
                    try {
                        Toast.makeText(mainActivity, "دسترسی دوربین داده نشد", Toast.LENGTH_SHORT).show();
                    } catch (Throwable ignored) {}
                }
                return;
            }
            default: {
                // QR scan result: text to import, or an error to show
                ActivityResult r = (ActivityResult) value;
                Intent i = r.getData();
                String txt = (i != null) ? i.getStringExtra("text") : null;
                String err = (i != null) ? i.getStringExtra("error") : null;
                // Text wins over error. If both extras are non-blank, only the text is imported. A
                // null Intent, or two blank or missing extras, does nothing.
                if (txt != null && !StringsKt.isBlank(txt)) {
                    mainActivity.addFromText(txt);
                } else if (err != null && !StringsKt.isBlank(err)) {
                    try {
                        Toast.makeText(mainActivity, err, Toast.LENGTH_SHORT).show();
                    } catch (Throwable ignored) {}
                }
                return;
            }
        }
    }

}
