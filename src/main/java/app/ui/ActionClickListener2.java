package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;

import com.jalveno.client.QrScanActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * The target's type depends on action: QrScanActivity for 0 and 1, ToggleSwitchView for any other
 * value. A mismatched pair only fails, with a ClassCastException, when clicked.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final KeyEvent.Callback target;
    public final int action;

    public ActionClickListener2(KeyEvent.Callback target, int action) {
        this.action = action;
        this.target = target;
    }

    // 0: close the scanner, 1: toggle the torch, otherwise: forward the click to the switch
    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                QrScanActivity this$0 = (QrScanActivity) this.target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.finishWithError(null);
                return;
            case 1:
                QrScanActivity this$02 = (QrScanActivity) this.target;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                // The flag flips even when cameraConfig is null, so the label still changes though
                // no torch call is made.
                this$02.torchOn = !this$02.torchOn;
                Camera cameraConfig = this$02.cameraConfig;
                CameraControl torchControl;
                if (cameraConfig != null && (torchControl = cameraConfig.getCameraControl()) != null) {
                    torchControl.enableTorch(this$02.torchOn);
                }
                TextView textView = this$02.torchButton;
                // A missing torchButton throws instead of skipping the label update.
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("torchBtn");
                    throw null;
                }
                textView.setText(this$02.torchOn ? "خاموش کردن فلاش" : "فلاش");
                return;
            default:
                ToggleSwitchView sw = (ToggleSwitchView) this.target;
                Intrinsics.checkNotNullParameter(sw, "$sw");
                sw.performClick();
                return;
        }
    }
}
