// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle): binds use cases to the
// host's camera (androidx.camera.core.FrameSource) for as long as the owner's lifecycle lives.
// With no camera, bindToLifecycle throws IllegalArgumentException, as CameraX does.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FrameSource;
import androidx.camera.core.UseCase;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<FrameSource> bound = new ArrayList<>();

    private ProcessCameraProvider() {}

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> f = ResolvableFuture.create();
        f.set(INSTANCE);
        return f;
    }

    /**
     * The selector is ignored here; CameraX binds the camera that the selector picks.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Bitmap picture = FrameSource.picture();
        if (picture == null) throw new IllegalArgumentException("No available camera can be found");
        FrameSource source = new FrameSource(owner, picture, useCases);
        synchronized (bound) { bound.add(source); }
        source.start();
        // Torch requests complete at once and do nothing here; CameraX switches the camera's
        // flash.
        CameraControl control = torch -> {
            ResolvableFuture<Void> f = ResolvableFuture.create();
            f.set(null);
            return f;
        };
        return () -> control;
    }

    public void unbindAll() {
        synchronized (bound) {
            for (FrameSource s : bound) s.stop();
            bound.clear();
        }
    }
}
