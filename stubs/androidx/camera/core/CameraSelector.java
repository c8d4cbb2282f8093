// Stand-in for CameraX's CameraSelector (androidx.camera.core): which camera to bind. The host has
// one camera (FrameSource), the back one.
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {}
}
