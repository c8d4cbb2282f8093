// Stand-in for CameraX's SurfaceRequest (androidx.camera.core): a bound Preview asks its
// SurfaceProvider to show the camera's picture of this size.
package androidx.camera.core;

import android.util.Size;

public final class SurfaceRequest {
    private final Size resolution;

    SurfaceRequest(Size resolution) {
        this.resolution = resolution;
    }

    public Size getResolution() {
        return resolution;
    }
}
