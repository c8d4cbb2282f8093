/*
 * Dispatches one click handler on an action code: it closes the QR scanner, toggles the scanner's
 * torch and its button label, or passes the click on to a ToggleSwitchView.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;

import com.jalveno.client.QrScanActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ScanOrToggleClickListener implements View.OnClickListener {
    public final KeyEvent.Callback target;
    public final int action;

    /**
     * The target's type must match the action: QrScanActivity for 0 and 1, ToggleSwitchView for
     * any other value. A mismatch throws ClassCastException on click.
     */
    public ScanOrToggleClickListener(KeyEvent.Callback target, int action) {
        this.action = action;
        this.target = target;
    }

    // 0: close the scanner, 1: toggle the torch, otherwise: forward the click to the switch
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                QrScanActivity scanActivity = (QrScanActivity) this.target;
                Intrinsics.checkNotNullParameter(scanActivity, "this$0");
                // Null is passed as the error argument.
                scanActivity.finishWithError(null);
                return;
            case 1:
                QrScanActivity activity = (QrScanActivity) this.target;
                // The flag flips even when the camera is null, so the label still changes though
                // no torch call is made.
                activity.torchOn = !activity.torchOn;
                Camera camera = activity.camera;
                CameraControl torchControl;
                if (camera != null && (torchControl = camera.getCameraControl()) != null) {
                    torchControl.enableTorch(activity.torchOn);
                }
                TextView torchButton = activity.torchButton;
                // A missing torchButton throws UninitializedPropertyAccessException naming
                // "torchBtn". By then torchOn has already flipped.
                if (torchButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("torchBtn");
                    throw null;
                }
                torchButton.setText(activity.torchOn ? "خاموش کردن فلاش" : "فلاش");
                return;
            default:
                ToggleSwitchView toggle = (ToggleSwitchView) this.target;
                Intrinsics.checkNotNullParameter(toggle, "$sw");
                // performClick runs the switch's own click handling, so the view's listener is
                // what actually changes its state.
                toggle.performClick();
                return;
        }
    }
}
