// Stand-in for CameraX's UseCase (androidx.camera.core): what a camera is bound for (Preview,
// ImageAnalysis).
package androidx.camera.core;

public abstract class UseCase {
    UseCase() {}
}
