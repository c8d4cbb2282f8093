// Stand-in for CameraX's ImageAnalysis (androidx.camera.core): the use case that hands camera
// frames to an Analyzer on the given executor, one at a time (the next only after the previous
// ImageProxy is closed).
package androidx.camera.core;

import java.util.concurrent.Executor;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private Executor executor;
    private Analyzer analyzer;
    private boolean busy;

    ImageAnalysis() {}

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    // Called by FrameSource for each frame; a frame that comes while one is being analyzed is
    // dropped, as the next one is the same picture.
    synchronized void offer(FrameSource source) {
        if (analyzer == null || busy) return;
        busy = true;
        Analyzer a = analyzer;
        ImageProxy frame = source.frameProxy(() -> { synchronized (this) { busy = false; } });
        try {
            executor.execute(() -> a.analyze(frame));
        } catch (RuntimeException e) {
            frame.close();
        }
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
