package preview;

import android.media.Image;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import app.ui.ConsumerAdapter;
import app.ui.ResultLambda;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.common.InputImage;
import com.jalveno.client.QrScanActivity;

/**
 * The QR scanner's frame analyzer (kind 1, the only kind; built by DispatchingRunnable kind 16):
 * hands each camera frame to the barcode scanner; the codes found go to ResultLambda kind 1, which
 * returns the first readable one to the activity. The frame is closed when the scan ends, so the
 * camera sends the next one.
 */
public final class QrFrameAnalyzer implements ImageAnalysis.Analyzer {
    public final BarcodeScanner scanner;
    public final int kind;
    public final QrScanActivity activity;

    public QrFrameAnalyzer(BarcodeScanner scanner, int kind, QrScanActivity activity) {
        this.scanner = scanner;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void analyze(ImageProxy frame) {
        Image media = frame.getImage();
        if (media == null || this.activity.scanDone) {
            frame.close();
            return;
        }
        InputImage input = InputImage.fromMediaImage(media, frame.getImageInfo().getRotationDegrees());
        this.scanner.process(input)
                .addOnSuccessListener(new ConsumerAdapter(new ResultLambda(1, this.activity), 1))
                .addOnCompleteListener(task -> frame.close());
    }
}
