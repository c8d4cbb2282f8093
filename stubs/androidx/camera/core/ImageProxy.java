// Stand-in for CameraX's ImageProxy (androidx.camera.core): one camera frame handed to an
// ImageAnalysis.Analyzer; the analyzer closes it to get the next frame.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    int getWidth();

    int getHeight();

    Image getImage();

    ImageInfo getImageInfo();
}
