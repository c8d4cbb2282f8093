package tasks;

import android.widget.Toast;

import com.jalveno.client.VexVpnService;

/**
 * Posted to the main thread by the free-server watch (VpnWatchdogTask) just before it stops the
 * VPN because the connected free server left the admin's list: tells the user why. Kind 9 is the
 * only kind.
 */
public final class FreeServerGoneToastTask implements Runnable {
    public final int kind;
    public final VexVpnService service;

    public FreeServerGoneToastTask(int kind, VexVpnService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            Toast.makeText(this.service, "\u0627\u06cc\u0646 \u0633\u0631\u0648\u0631 \u0631\u0627\u06cc\u06af\u0627\u0646 \u062f\u06cc\u06af\u0631 \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a\u061b \u0627\u062a\u0635\u0627\u0644 \u0642\u0637\u0639 \u0634\u062f", Toast.LENGTH_LONG).show();
        } catch (Throwable ignored) {
        }
    }
}
