// Stand-in for the camera device under CameraX (no CameraX API of its own): its picture is the
// image file that the system property camera.frames names (-Dcamera.frames=/path/to/image.png),
// decoded with BitmapFactory. While bound (ProcessCameraProvider.bindToLifecycle) it shows that
// picture through the bound Preview and hands it, as YUV_420_888 frames about ten times a second
// while the owner is started, to the bound ImageAnalysis.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.nio.ByteBuffer;

public final class FrameSource {
    private final LifecycleOwner owner;
    private final Bitmap picture;
    private final UseCase[] useCases;
    private final ByteBuffer luma;
    private final ByteBuffer chroma;
    private volatile boolean stopped;

    /** The camera's picture, or null when there is no camera (no or unreadable image file). */
    public static Bitmap picture() {
        String path = System.getProperty("camera.frames");
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public FrameSource(LifecycleOwner owner, Bitmap picture, UseCase... useCases) {
        this.owner = owner;
        this.picture = picture;
        this.useCases = useCases;
        int w = picture.getWidth();
        int h = picture.getHeight();
        int[] argb = new int[w * h];
        picture.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] y = new byte[w * h];
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            y[i] = (byte) ((299 * ((p >> 16) & 255) + 587 * ((p >> 8) & 255) + 114 * (p & 255)) / 1000);
        }
        byte[] uv = new byte[((w + 1) / 2) * ((h + 1) / 2)];
        java.util.Arrays.fill(uv, (byte) 128);
        luma = ByteBuffer.wrap(y).asReadOnlyBuffer();
        chroma = ByteBuffer.wrap(uv).asReadOnlyBuffer();
    }

    /** Starts the camera; call on the main thread, as bindToLifecycle is. */
    public void start() {
        for (UseCase u : useCases) {
            if (u instanceof Preview) ((Preview) u).bind();
        }
        Thread t = new Thread(() -> {
            while (!stopped) {
                Lifecycle.State state = owner.getLifecycle().getCurrentState();
                if (state == Lifecycle.State.DESTROYED) break;
                if (state.isAtLeast(Lifecycle.State.STARTED)) {
                    for (UseCase u : useCases) {
                        if (u instanceof ImageAnalysis) ((ImageAnalysis) u).offer(this);
                    }
                }
                try { Thread.sleep(100); } catch (InterruptedException e) { break; }
            }
        }, "camera-frames");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        stopped = true;
    }

    ImageProxy frameProxy(Runnable onClose) {
        int w = picture.getWidth();
        int h = picture.getHeight();
        long time = System.nanoTime();
        Image.Plane[] planes = { plane(luma, w), plane(chroma, (w + 1) / 2), plane(chroma, (w + 1) / 2) };
        Image image = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return w; }
            @Override public int getHeight() { return h; }
            @Override public long getTimestamp() { return time; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Image.Plane[] getPlanes() { return planes; }
            @Override public void close() {}
        };
        return new ImageProxy() {
            private boolean closed;
            @Override public void close() {
                synchronized (this) { if (closed) return; closed = true; }
                onClose.run();
            }
            @Override public int getWidth() { return w; }
            @Override public int getHeight() { return h; }
            @Override public Image getImage() { return image; }
            @Override public ImageInfo getImageInfo() { return () -> 0; }
        };
    }

    private static Image.Plane plane(ByteBuffer data, int rowStride) {
        ByteBuffer buffer = data.duplicate();
        return new Image.Plane() {
            @Override public int getRowStride() { return rowStride; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
    }
}
