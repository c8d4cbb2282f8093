// Stand-in for CameraX's PreviewView (androidx.camera.view): the view that shows a bound
// Preview's picture (here the camera's image, androidx.camera.core.FrameSource).
package androidx.camera.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.FrameSource;
import androidx.camera.core.Preview;

public final class PreviewView extends FrameLayout {
    private final ImageView picture;

    public PreviewView(Context context) {
        super(context);
        picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return request -> post(() -> picture.setImageBitmap(FrameSource.picture()));
    }
}
