package app.vex.bg;

import app.ui.ProxyUtils;
import app.ui.QuotaSyncTask;
import app.ui.LockScreen;
import app.ui.ActivityCompanion;
import app.ui.ScanCompanion;
import app.ui.ServerDialogs;
import app.ui.ConnectionCard;
import app.ui.ExitInfo;
import app.ui.ServerInfo;
import app.ui.ProxyLinkParser;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.google.mlkit.vision.barcode.internal.zzh;
import com.jalveno.client.MainActivity;
import com.jalveno.client.QrScanActivity;
import com.jalveno.client.Server;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import camera2.Camera2Control;
import camera2.Camera2Impl;
import camera2.Camera2Observer;
import camera2.CaptureResultListener;
import camera2.CaptureResultListeners;
import camera2.FocusResolver;

import support.CameraFutureFactory;
import support.ScannerFactory;

import camera.AnalysisUseCase;
import camera.CameraObserver;
import camera.CameraSelection;
import camera.PreviewUseCase;
import camera.ResourceHandle;
import camera.SurfaceOutputEvent;
import camera.SurfaceRequest;

import cameraimpl.CaptureCallback;
import cameraimpl.CaptureResultInfo;
import cameraimpl.ConfigOption;
import cameraimpl.DelayedReset;
import cameraimpl.LockoutTicker;
import cameraimpl.ObserverRegistry;
import cameraimpl.OptionsBundle;
import cameraimpl.PreviewConfig;
import cameraimpl.UseCaseState;

import asyncutil.FutureHandle;
import asyncutil.PermissionCallback;
import asyncutil.FuturesKt;
import preview.CallbackSet;
import preview.ScalableImageView;
import preview.CameraProviderListener;
import preview.SurfaceCallback;
import completion.Completer;
import completion.ListenableProvider;

import barcode.ScannerOptions;
import builders.UseCaseBuilder;
import capture.CaptureFailureInfo;
import concurrent.Cancellation;
import concurrent.ResultFuture;
import constraints.ConstraintTracker;
import consumers.Consumer;
import executors.DirectExecutor;
import executors.SerialExecutor;
import executorutil.ExecutorProvider;
import fonts.FontLoadTarget;
import functions.Function2;
import futures.ListenableResult;
import greedy.TimeLimitTask;
import handlers.HandlerCompat28;
import listeners.ConstraintListener;
import outputs.OutputCloseListener;
import processing.GlProcessor;
import processing.GlRenderer;
import processing.ReleaseCallback;
import processing.SurfaceOutput;
import processing.SurfaceReleaseCallback;
import runtime.Checks;
import runtime.ObjectRef;
import usecase.UseCaseMeta;
import workapi.RetryResult;
import workers.ConstraintWorkerLog;
import workutil.ForegroundTask;

// Runs one of several small tasks, chosen by kind, on a target with one argument.
public final class DispatchingRunnable implements Runnable {
    /**
     * Selects the branch in run(). target and argument are cast per branch, so a mismatched
     * pairing fails with ClassCastException only when run() executes.
     */
    public final int kind;
    public final Object argument;
    public final Object target;

    /**
     * This constructor always builds kind 16, which starts the camera preview.
     */
    public DispatchingRunnable(FutureHandle f, QrScanActivity qrScanActivity) {
        this.kind = 16;
        this.argument = f;
        this.target = qrScanActivity;
    }

    private final void propagateInnerFuture() {
        ConstraintTrackingWorker worker = (ConstraintTrackingWorker) this.target;
        ListenableResult innerFuture = (ListenableResult) this.argument;
        // O is checked and the outer future is set under N, so neither interleaves with other code
        // holding the same lock. When O is true, the outer future gets a retry result instead of
        // following innerFuture.
        synchronized (worker.N) {
            if (worker.O) {
                ResultFuture future = worker.P;
                String tag = ConstraintWorkerLog.TAG;
                future.set(new RetryResult());
            } else {
                worker.P.setFuture(innerFuture);
            }
        }
    }

    private final void addServerFromUri() {
        String rawLink = (String) this.target;
        List servers = (List) this.argument;
        try {
            ServerInfo serverInfo = ProxyLinkParser.parseProxyLink(rawLink);
            String hostname = serverInfo.host;
            if (hostname != null) {
                Integer port = serverInfo.port;
                // A link without a port falls back to 443.
                int intValue = port != null ? port.intValue() : 443;
                int latency = ProxyUtils.tcpPing(intValue, 3, hostname);
                // Only servers answering with a latency from 1 to 2500 inclusive are kept. Zero or
                // negative results count as failures.
                if (latency > 0 && latency <= 2500) {
                    // Locking the shared list keeps adds from concurrent tasks from interleaving.
                    synchronized (servers) {
                        servers.add(new Server(0, "", serverInfo.protocol, rawLink, latency, null, 32, null));
                    }
                }
            }
        } catch (Throwable unused) {
        }
    }

    private final void startCameraPreview() {
        Future future = (Future) this.argument;
        QrScanActivity activity = (QrScanActivity) this.target;
        ScanCompanion scanCompanion = QrScanActivity.Companion;
        try {
            // Blocks until the provider future completes.
            ProcessCameraProvider processCameraProvider = (ProcessCameraProvider) future.get();
            UseCaseBuilder previewBuilder = new UseCaseBuilder(6);
            PreviewConfig previewConfig = new PreviewConfig(OptionsBundle.from(previewBuilder.options));
            LockoutTicker.validate(previewConfig);
            PreviewUseCase previewUseCase = new PreviewUseCase(previewConfig);
            previewUseCase.surfaceProviderExecutor = PreviewUseCase.DEFAULT_SURFACE_EXECUTOR;
            ScalableImageView scalableImageView = activity.previewView;
            previewUseCase.setSurfaceProvider(scalableImageView.getSurfaceProvider());
            zzh scanner = ScannerFactory.create(new ScannerOptions(256));
            UseCaseBuilder builder = new UseCaseBuilder(4);
            ConfigOption backpressureOption = DelayedReset.BACKPRESSURE_OPTION;
            builder.options.insert(backpressureOption, 0);
            DelayedReset imageAnalysisConfig = new DelayedReset(OptionsBundle.from(builder.options));
            LockoutTicker.validate(imageAnalysisConfig);
            AnalysisUseCase imageAnalysisUseCase = new AnalysisUseCase(imageAnalysisConfig);
            ExecutorService executor = activity.scanExecutor;
            CameraProviderListener cameraProviderListener = new CameraProviderListener(scanner, 1, activity);
            synchronized (imageAnalysisUseCase.analysisLock) {
                imageAnalysisUseCase.analyzerAdapter.setAnalyzer(executor, new PermissionCallback(14, cameraProviderListener));
                // notifyActive runs only for the first analyzer. Replacing an existing analyzer
                // does not notify again.
                if (imageAnalysisUseCase.subscribedAnalyzer == null) {
                    imageAnalysisUseCase.notifyActive();
                }
                imageAnalysisUseCase.subscribedAnalyzer = cameraProviderListener;
            }
            processCameraProvider.c();
            activity.cameraConfig = processCameraProvider.a(activity, CameraSelection.DEFAULT_BACK, previewUseCase, imageAnalysisUseCase);
        } catch (Exception unused) {
            activity.finishWithError("دوربین در دسترس نیست");
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            // If the outer result was cancelled, the inner future is cancelled too.
            case 0:
                WorkRunner workRunner = (WorkRunner) this.target;
                Future future = (Future) this.argument;
                if (workRunner.resultFuture.value instanceof Cancellation) {
                    future.cancel(true);
                }
                break;
            case 1:
                TimeLimitTask timeLimitTask = (TimeLimitTask) this.target;
                WorkToken token = (WorkToken) this.argument;
                timeLimitTask.launcher.stopWork(token, 3);
                break;
            case 2:
                // Every listener receives the tracker's state as read at dispatch time.
                List listenersList = (List) this.target;
                ConstraintTracker tracker = (ConstraintTracker) this.argument;
                Iterator it = listenersList.iterator();
                while (it.hasNext()) {
                    ((ConstraintListener) it.next()).onConstraintChanged(tracker.currentState);
                }
                break;
            case 3:
                GlProcessor glProcessor = (GlProcessor) this.target;
                SurfaceOutput surfaceListener = (SurfaceOutput) this.argument;
                SerialExecutor processorExecutor = glProcessor.executor;
                OutputCloseListener closeListener = new OutputCloseListener(glProcessor, 1, surfaceListener);
                boolean closed;
                // The executor and close listener are set, and closed is read, under one lock. A
                // close that happened before registration is therefore replayed right after.
                synchronized (surfaceListener.lock) {
                    surfaceListener.executor = processorExecutor;
                    surfaceListener.closeListener = closeListener;
                    closed = surfaceListener.closed;
                }
                if (closed) {
                    surfaceListener.close();
                }
                Surface surface = surfaceListener.surface;
                GlRenderer renderer = glProcessor.renderer;
                renderer.checkInitialized(true);
                renderer.checkGlThread();
                // An existing renderer entry for this surface is kept. Only new surfaces get the
                // placeholder.
                if (!renderer.outputSurfaces.containsKey(surface)) {
                    renderer.outputSurfaces.put(surface, GlRenderer.NO_OUTPUT_SURFACE);
                }
                glProcessor.outputs.put(surfaceListener, surface);
                break;
            case 4:
                GlProcessor inputProcessor = (GlProcessor) this.target;
                // The counter is raised before the new input surface is handed out.
                inputProcessor.inputCount++;
                GlRenderer inputRenderer = inputProcessor.renderer;
                inputRenderer.checkInitialized(true);
                inputRenderer.checkGlThread();
                int tex = inputRenderer.textureName;
                SurfaceTexture surfaceTexture = new SurfaceTexture(tex);
                SurfaceRequest surfaceRequest = (SurfaceRequest) this.argument;
                Size size = surfaceRequest.resolution;
                // The texture takes the requested resolution before the Surface wraps it.
                surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                Surface surface2 = new Surface(surfaceTexture);
                SurfaceReleaseCallback releaseCallback = new SurfaceReleaseCallback(inputProcessor, surfaceTexture, surface2);
                surfaceRequest.provideSurface(surface2, inputProcessor.executor, releaseCallback);
                // Frames are reported to the processor on its own handler.
                surfaceTexture.setOnFrameAvailableListener(inputProcessor, inputProcessor.handler);
                break;
            case 5:
                SurfaceOutput surfaceOutput = (SurfaceOutput) this.target;
                surfaceOutput.getClass();
                ((Consumer) ((AtomicReference) this.argument).get()).accept(new SurfaceOutputEvent(surfaceOutput));
                break;
            case 6:
                ForegroundTask foregroundTask = (ForegroundTask) this.target;
                ResultFuture settableFuture = (ResultFuture) this.argument;
                // A cancelled outer future cancels the settable future, and the worker is never
                // started.
                if (foregroundTask.future.value instanceof Cancellation) {
                    settableFuture.cancel(true);
                } else {
                    settableFuture.setFuture(foregroundTask.worker.startWork());
                }
                break;
            case 7:
                ((ScalableImageView) ((PreviewHolder) this.target).view).surfaceRequests.post((SurfaceRequest) this.argument);
                break;
            case 8:
                SurfaceCallback surfaceCallback = (SurfaceCallback) this.target;
                SurfaceRequest request = (SurfaceRequest) this.argument;
                SurfaceRequest currentRequest = surfaceCallback.currentRequest;
                // The current request is cleared only when it is this exact instance. A newer
                // request stays in place.
                if (currentRequest != null && currentRequest == request) {
                    surfaceCallback.currentRequest = null;
                    surfaceCallback.currentSize = null;
                }
                ReleaseCallback pendingRelease = surfaceCallback.pendingRelease;
                if (pendingRelease != null) {
                    // Cleared after completing, so a later run cannot complete the same release
                    // twice.
                    pendingRelease.complete();
                    surfaceCallback.pendingRelease = null;
                }
                break;
            case 9:
                propagateInnerFuture();
                break;
            case 10:
                ((FontLoadTarget) this.target).onFontLoaded((Typeface) this.argument);
                break;
            case 11:
                ServerDialogs serverDialogs = (ServerDialogs) this.target;
                Throwable e = (Throwable) this.argument;
                String message = e.getMessage();
                // String.concat throws on null, so a missing message becomes empty.
                if (message == null) {
                    message = "";
                }
                serverDialogs.callbacks.toast("دریافت اشتراک ناموفق بود: ".concat(message));
                break;
            case 12:
                addServerFromUri();
                break;
            case 13:
                Function2 onDone = (Function2) this.target;
                StringBuilder first = (StringBuilder) this.argument;
                // The lock screen is dismissed before the callback receives the SHA-256 encoding
                // and the character count.
                LockScreen.dismiss();
                String string = first.toString();
                onDone.invoke(LockScreen.sha256Encode(string), Integer.valueOf(first.length()));
                break;
            case 14:
                MainActivity mainActivity = (MainActivity) this.target;
                ActivityCompanion activityCompanion = MainActivity.Companion;
                ObjectRef info = (ObjectRef) this.argument;
                // Exit info is applied only while connectionState equals "connected". Otherwise it
                // is dropped.
                if (Checks.areEqual(mainActivity.connectionState, "connected")) {
                    ConnectionCard homeUi = mainActivity.getHomeUi();
                    homeUi.exitInfo = (ExitInfo) info.element;
                    homeUi.refresh();
                    break;
                }
                break;
            case 15:
                MainActivity failedActivity = (MainActivity) this.target;
                ActivityCompanion activityCompanion2 = MainActivity.Companion;
                Throwable e2 = (Throwable) this.argument;
                String message2 = e2.getMessage();
                if (message2 == null) {
                    message2 = "";
                }
                String msg = "خواندن فایل ناموفق بود: ".concat(message2);
                // Failures while showing the toast are ignored.
                try {
                    Toast.makeText(failedActivity, msg, 0).show();
                    break;
                } catch (Throwable unused) {
                    break;
                }
            case 16:
                startCameraPreview();
                break;
            case 17:
                ComponentActivity componentActivity = (ComponentActivity) this.target;
                OnBackPressedDispatcher dispatcher = (OnBackPressedDispatcher) this.argument;
                ComponentActivity._access$addObserverForBackInvoker(componentActivity, dispatcher);
                break;
            case 18:
                ((ProfileInstallerInitializer) this.target).getClass();
                // From API 28 the main-thread handler is asynchronous. Older versions use a plain
                // one.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? HandlerCompat28.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Math.max(1000, 1) is 1000, so the jitter is 0 to 999. With the 5000 added below,
                // the task runs 5000 to 5999 ms later.
                int delay = new Random().nextInt(Math.max(1000, 1));
                Context context = (Context) this.argument;
                handler.postDelayed(new QuotaSyncTask(context, 1), delay + 5000);
                break;
            case 19:
                CallbackSet sessionCallbacks = ((Camera2Control) this.target).sessionCallbacks;
                HashSet callbacks = (HashSet) sessionCallbacks.callbacks;
                CaptureCallback captureCallback = (CaptureCallback) this.argument;
                // The callback is removed from both the set and the executor map, so no stale
                // executor is left behind.
                callbacks.remove(captureCallback);
                ((ArrayMap) sessionCallbacks.callbackExecutors).remove(captureCallback);
                break;
            case 20:
                Camera2Control cameraControl = (Camera2Control) this.target;
                long clockBoottime = cameraControl.elapsedTime();
                // The resolver starts from the current elapsed time. Its result is forwarded to
                // the completer on the calling thread.
                ListenableProvider provider = CameraFutureFactory.getFuture(new FocusResolver(cameraControl, clockBoottime));
                DirectExecutor directExecutor = ExecutorProvider.direct();
                Completer completer = (Completer) this.argument;
                FuturesKt.propagate(true, provider, completer, directExecutor);
                break;
            case 21:
                ((CaptureCallback) this.target).onCaptureCompleted((CaptureResultInfo) this.argument);
                break;
            case 22:
                ((CaptureCallback) this.target).onCaptureFailed((CaptureFailureInfo) this.argument);
                break;
            case 23:
                CaptureResultListeners resultListeners = (CaptureResultListeners) this.target;
                resultListeners.getClass();
                // Finished listeners are collected and removed after the loop. Removing them from
                // the HashSet during iteration would throw ConcurrentModificationException.
                HashSet finished = new HashSet();
                HashSet listeners = (HashSet) resultListeners.listeners;
                for (CaptureResultListener listener : (HashSet<CaptureResultListener>) listeners) {
                    if (listener.onResult((TotalCaptureResult) this.argument)) {
                        finished.add(listener);
                    }
                }
                if (!finished.isEmpty()) {
                    listeners.removeAll(finished);
                }
                break;
            case 24:
                Camera2Impl camera2Impl = (Camera2Impl) this.target;
                UseCaseMeta sessionMeta = camera2Impl.sessionMeta;
                Completer resultFuture = (Completer) this.argument;
                Boolean attached;
                // With no session metadata the answer is false, and the registry is not consulted.
                if (sessionMeta == null) {
                    attached = Boolean.FALSE;
                } else {
                    String useCaseId = Camera2Impl.idOf(sessionMeta);
                    attached = camera2Impl.useCaseRegistry.isUseCaseAttached(useCaseId);
                }
                resultFuture.set(attached);
                break;
            case 25:
                ((Surface) this.target).release();
                ((SurfaceTexture) this.argument).release();
                break;
            case 26:
                Camera2Impl inactiveCamera = (Camera2Impl) this.target;
                inactiveCamera.getClass();
                String cameraUseCaseAdapterString = (String) this.argument;
                inactiveCamera.log("Use case " + cameraUseCaseAdapterString + " INACTIVE");
                LinkedHashMap linkedHashMap = inactiveCamera.useCaseRegistry.attachInfoMap;
                if (linkedHashMap.containsKey(cameraUseCaseAdapterString)) {
                    UseCaseState useCaseState = (UseCaseState) linkedHashMap.get(cameraUseCaseAdapterString);
                    // The entry is removed only when the use case is also detached. The capture
                    // session is updated even for an unknown id.
                    useCaseState.active = false;
                    if (!useCaseState.attached) {
                        linkedHashMap.remove(cameraUseCaseAdapterString);
                    }
                }
                inactiveCamera.updateCaptureSession();
                break;
            case 27:
                Camera2Observer camera2Observer = (Camera2Observer) this.target;
                camera2Observer.getClass();
                ((ObserverRegistry) this.argument).dispatch(camera2Observer);
                break;
            case 28:
                ((ResourceHandle) this.target).close();
                ResourceHandle secondHandle = (ResourceHandle) this.argument;
                if (secondHandle != null) {
                    secondHandle.close();
                }
                break;
            // Any kind not listed above, including negative values, dispatches the target to the
            // observer registry.
            default:
                CameraObserver cameraObserver = (CameraObserver) this.target;
                cameraObserver.getClass();
                ((ObserverRegistry) this.argument).dispatch(cameraObserver);
                break;
        }
    }

    public DispatchingRunnable(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
