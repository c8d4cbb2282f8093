// Stand-in for CameraX's Preview (androidx.camera.core): the use case that shows the camera's
// picture; once bound it hands a SurfaceRequest to its SurfaceProvider (e.g. PreviewView's).
package androidx.camera.core;

public final class Preview extends UseCase {
    private SurfaceProvider provider;
    private boolean bound;

    Preview() {}

    public void setSurfaceProvider(SurfaceProvider provider) {
        this.provider = provider;
        if (provider != null && bound) provider.onSurfaceRequested(new SurfaceRequest());
    }

    // Called by FrameSource when the camera is bound.
    void bind() {
        bound = true;
        if (provider != null) provider.onSurfaceRequested(new SurfaceRequest());
    }

    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
