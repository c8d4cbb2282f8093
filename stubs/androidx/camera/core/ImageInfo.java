// Stand-in for CameraX's ImageInfo (androidx.camera.core): facts about one analysis frame.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
