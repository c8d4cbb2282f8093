/*
 * Runs one of several small tasks, picking it by an integer kind and casting the stored target and
 * argument to the types that kind expects. The kinds cover a subscription-error toast, probing a
 * proxy link and adding it to a shared server list, finishing a lock-screen entry, updating the
 * home screen's exit info, a file-read error toast, and binding the QR camera preview. The caller
 * must pair each kind with a target and argument of the matching types, or run fails on a cast.
 */
package app.vex.bg;

import app.ui.ProxyUtils;
import app.ui.LockScreen;
import app.ui.DialogHelper;
import app.ui.HomePage;
import app.ui.ExitInfo;
import app.ui.ServerInfo;
import app.ui.ConfigParser;

import android.widget.Toast;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.jalveno.client.MainActivity;
import com.jalveno.client.QrScanActivity;
import com.jalveno.client.Server;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

import preview.QrFrameAnalyzer;

// Runs one of several small tasks, chosen by kind, on a target with one argument.
public final class DispatchingRunnable implements Runnable {
    /**
     * Selects the branch in run; any value other than 11 to 16 makes run do nothing.
     */
    public final int kind;
    public final Object argument;
    public final Object target;

    /**
     * Fixes kind 16, so running this binds the camera preview and QR analysis for the given
     * activity once the provider future completes.
     */
    public DispatchingRunnable(ListenableFuture<ProcessCameraProvider> future, QrScanActivity activity) {
        this.kind = 16;
        this.argument = future;
        this.target = activity;
    }

    /**
     * Kind 12: the target is the raw proxy link and the argument is the shared server list. A link
     * without a port is pinged on 443. Only a ping result above 0 and at most 2500 is kept, so a
     * zero or negative result is dropped.
     */
    private final void addServerFromUri() {
        String rawLink = (String) this.target;
        List servers = (List) this.argument;
        // Any parse, ping or add failure is swallowed, so a bad link just yields no entry.
        try {
            ServerInfo serverInfo = ConfigParser.parseProxyLink(rawLink);
            String hostname = serverInfo.host;
            if (hostname != null) {
                Integer port = serverInfo.port;
                int portNumber = port != null ? port.intValue() : 443;
                int latency = ProxyUtils.tcpPing(portNumber, 3, hostname);
                if (latency > 0 && latency <= 2500) {
                    // Locking the list lets several kind-12 tasks running at once append to the
                    // same list without interleaving their adds.
                    synchronized (servers) {
                        servers.add(new Server(0, "", serverInfo.protocol, rawLink, latency, ""));
                    }
                }
            }
        } catch (Throwable unused) {
        }
    }

    private final void startCameraPreview() {
        Future future = (Future) this.argument;
        QrScanActivity activity = (QrScanActivity) this.target;
        try {
            // get blocks until the provider future completes, and a failed future lands in the
            // catch below.
            ProcessCameraProvider cameraProvider = (ProcessCameraProvider) future.get();
            Preview previewUseCase = new Preview.Builder().build();
            PreviewView previewView = activity.previewView;
            previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
            BarcodeScanner scanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_QR_CODE).build());
            // Keeping only the latest frame drops frames that arrive while the analyzer is still
            // busy, so scanning does not fall behind the live image.
            ImageAnalysis imageAnalysisUseCase = new ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
            ExecutorService scanExecutor = activity.scanExecutor;
            QrFrameAnalyzer analyzer = new QrFrameAnalyzer(scanner, 1, activity);
            imageAnalysisUseCase.setAnalyzer(scanExecutor, analyzer);
            // Clears any use cases bound earlier before the preview and analysis are bound to the
            // back camera on the activity's lifecycle.
            cameraProvider.unbindAll();
            activity.camera = cameraProvider.bindToLifecycle(activity, CameraSelector.DEFAULT_BACK_CAMERA, previewUseCase, imageAnalysisUseCase);
        } catch (Exception unused) {
            // Any exception from the future, the setup or the bind ends the activity with an error
            // message.
            activity.finishWithError("دوربین در دسترس نیست");
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 11:
                DialogHelper serverDialogs = (DialogHelper) this.target;
                Throwable e = (Throwable) this.argument;
                String message = e.getMessage();
                // A null message becomes empty, so the fixed prefix is shown alone.
                if (message == null) {
                    message = "";
                }
                serverDialogs.activity.toast("دریافت اشتراک ناموفق بود: ".concat(message));
                break;
            case 12:
                addServerFromUri();
                break;
            case 13:
                Function2 onDone = (Function2) this.target;
                StringBuilder entered = (StringBuilder) this.argument;
                // Kind 13: the lock screen is dismissed first. The callback then gets the SHA-256
                // hash of the entered text and its length, so a four-character entry passes its
                // hash and 4.
                LockScreen.dismiss();
                String enteredText = entered.toString();
                onDone.invoke(LockScreen.hashSha256(enteredText), Integer.valueOf(entered.length()));
                break;
            case 14:
                MainActivity mainActivity = (MainActivity) this.target;
                MainActivity.Companion mainCompanion = MainActivity.Companion;
                Ref.ObjectRef info = (Ref.ObjectRef) this.argument;
                // Exit info is applied only while the state is "connected"; in any other state it
                // is dropped.
                if ("connected".equals(mainActivity.getConnectionState())) {
                    HomePage homeUi = mainActivity.getHomeUi();
                    homeUi.exitInfo = (ExitInfo) info.element;
                    homeUi.refresh();
                    break;
                }
                break;
            case 15:
                MainActivity failedActivity = (MainActivity) this.target;
                MainActivity.Companion failedCompanion = MainActivity.Companion;
                Throwable readError = (Throwable) this.argument;
                String readMessage = readError.getMessage();
                if (readMessage == null) {
                    readMessage = "";
                }
                String msg = "خواندن فایل ناموفق بود: ".concat(readMessage);
                // Any error thrown while showing the toast is ignored.
                try {
                    Toast.makeText(failedActivity, msg, Toast.LENGTH_SHORT).show();
                    break;
                } catch (Throwable unused) {
                    break;
                }
            case 16:
                startCameraPreview();
                break;
        }
    }

    /**
     * The target and argument must have the types that the chosen kind casts them to.
     */
    public DispatchingRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
