// Stand-in for CameraX's SurfaceRequest (androidx.camera.core): a bound Preview asks its
// SurfaceProvider to show the camera's picture.
package androidx.camera.core;

public final class SurfaceRequest {
    SurfaceRequest() {}
}
