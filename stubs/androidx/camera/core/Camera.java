// Stand-in for CameraX's Camera (androidx.camera.core): the camera that
// ProcessCameraProvider.bindToLifecycle returns.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();
}
