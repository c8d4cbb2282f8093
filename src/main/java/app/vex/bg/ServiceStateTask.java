package app.vex.bg;

import com.jalveno.client.MainActivity;

/**
 * Hands a VPN service state ("connected", "stopped", "error") and its message to
 * MainActivity.onServiceState on the thread it is posted to (the main handler). PinSetCallback
 * posts it from VexVpnService.stateListener. Kind 4 is the only kind.
 */
public final class ServiceStateTask implements Runnable {
    public final MainActivity activity;
    public final String state;
    public final String message;
    public final int kind;

    public ServiceStateTask(MainActivity activity, String state, String message, int kind) {
        this.activity = activity;
        this.state = state;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.activity.onServiceState(this.state, this.message);
    }
}
