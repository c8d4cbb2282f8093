/*
 * Draws a scrolling line chart of two series, each kept in a 60-slot ring buffer. `cursor` is the
 * slot after the newest sample, and `count` is how many slots hold data. Each value is divided by
 * `scale` and clamped to 0..1 of the plot height. `onDraw` first draws three grid lines. When
 * there are at least two samples it draws a gradient fill under the primary series, then the
 * primary line, the secondary line and a dot on the newest primary value. `setPalette` triggers a
 * redraw.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class GraphView extends View {
    /**
     * Ring-buffer write position; the newest sample sits one slot before it.
     */
    public int cursor;
    /**
     * Number of valid samples, expected to be between 0 and `capacity`.
     */
    public int count;
    public ThemePalette palette = new ThemePalette(
            -16381420, -15985626, -15656143, -15260865, -14734003,
            -1117185, -5917998, -10516225, -1, -12856185,
            -612319, -34215, -43920, 1028619519, false);
    public final int capacity = 60;
    public final float[] primarySamples = new float[60];
    public final float[] secondarySamples = new float[60];
    /**
     * Value that maps to the top of the plot, so a sample of 50 at scale 100 is drawn halfway up.
     */
    public float scale = 1f;
    public final Paint fillPaint;
    public final Paint linePaint;
    public final Paint secondaryLinePaint;
    public final Paint gridPaint;

    public GraphView(Context context) {
        super(context);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setStyle(Paint.Style.FILL);
        this.fillPaint = fill;
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeCap(Paint.Cap.ROUND);
        line.setStrokeJoin(Paint.Join.ROUND);
        line.setStrokeWidth(4f);
        this.linePaint = line;
        this.secondaryLinePaint = new Paint(line);
        Paint grid = new Paint(Paint.ANTI_ALIAS_FLAG);
        grid.setStyle(Paint.Style.STROKE);
        grid.setStrokeWidth(1f);
        this.gridPaint = grid;
    }

    public final ThemePalette getPalette() {
        return this.palette;
    }

    public final void setPalette(ThemePalette palette) {
        this.palette = palette;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        ThemePalette palette = this.palette;
        Context marginContext = getContext();
        Intrinsics.checkNotNullExpressionValue(marginContext, "getContext(...)");
        // Reserves 6 dp at the bottom, truncated to whole pixels; at density 2 and a height of 300
        // this gives 288.
        float bottom = h - (int) (6f * marginContext.getResources().getDisplayMetrics().density);
        Context gapContext = getContext();
        Intrinsics.checkNotNullExpressionValue(gapContext, "getContext(...)");
        // The plot baseline is 4 dp above that; in the same example it is 280.
        float baseY = bottom - (int) (4f * gapContext.getResources().getDisplayMetrics().density);
        Paint gridPaint = this.gridPaint;
        // Keeps the border's RGB and replaces its alpha with coerceIn(0.8f, 0f, 1f) scaled to 0..255.
        gridPaint.setColor((palette.border & 0xFFFFFF) | (((int) (RangesKt.coerceIn(0.8f, 0f, 1f) * 255.0f)) << 24));
        int lineCount = 3;
        int i = 1;
        if (1 <= lineCount) {
            while (true) {
                // The lines fall at a quarter, a half and three quarters of `baseY`, for example
                // 70, 140 and 210 when baseY is 280.
                float gy = ((float) i) * baseY / 4.0f;
                canvas.drawLine(0f, gy, w, gy, gridPaint);
                if (i == lineCount) {
                    break;
                }
                i++;
                lineCount = 3;
            }
        }
        // At least two points are needed before a path is built; with fewer, only the grid is
        // drawn.
        if (this.count >= 2) {
            Path path = buildPath(this, w, baseY, this.primarySamples);
            Path fill = new Path(path);
            float right = w;
            // Slot of the most recent sample in the ring buffer
            int lastIndex = ((this.cursor - 1) + this.capacity) % this.capacity;
            int segments = this.capacity - 1;
            if (segments < 1) {
                segments = 1;
            }
            float step = right / ((float) segments);
            // The newest point sits at the right edge and older ones step left, so 60 samples
            // start at x = 0 and 2 samples start one step from the right.
            float startX = right - (((float) (this.count - 1)) * step);
            // Closes the line path down to the baseline at both ends so the gradient fills the
            // area under the curve.
            fill.lineTo(right, baseY);
            fill.lineTo(startX, baseY);
            fill.close();
            Paint fillPaint = this.fillPaint;
            fillPaint.setShader(new LinearGradient(0f, 0f, 0f, baseY, LockScreen.withAlpha(palette.accent, 0.38f), LockScreen.withAlpha(palette.accent, 0.02f), Shader.TileMode.CLAMP));
            canvas.drawPath(fill, fillPaint);
            // The paint is reused, so the shader is cleared after each fill.
            fillPaint.setShader(null);
            Paint linePaint = this.linePaint;
            linePaint.setColor(palette.accent);
            Context lineWidthContext = getContext();
            Intrinsics.checkNotNullExpressionValue(lineWidthContext, "getContext(...)");
            linePaint.setStrokeWidth(LockScreen.dpToPxFloat(lineWidthContext, 2.4f));
            canvas.drawPath(path, linePaint);
            Paint secondaryLinePaint = this.secondaryLinePaint;
            secondaryLinePaint.setColor(palette.success);
            Context secondaryWidthContext = getContext();
            Intrinsics.checkNotNullExpressionValue(secondaryWidthContext, "getContext(...)");
            secondaryLinePaint.setStrokeWidth(LockScreen.dpToPxFloat(secondaryWidthContext, 2.0f));
            canvas.drawPath(buildPath(this, w, baseY, this.secondarySamples), secondaryLinePaint);
            Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dotPaint.setColor(palette.accent);
            // Uses the same scale-and-clamp mapping as `buildPath`, so the dot sits on the end of
            // the primary line.
            float dotY = baseY - (RangesKt.coerceIn(this.primarySamples[lastIndex] / this.scale, 0f, 1f) * baseY);
            Context dotXContext = getContext();
            Intrinsics.checkNotNullExpressionValue(dotXContext, "getContext(...)");
            float cx = right - LockScreen.dpToPx(dotXContext, 2);
            Context dotRadiusContext = getContext();
            Intrinsics.checkNotNullExpressionValue(dotRadiusContext, "getContext(...)");
            float radius = LockScreen.dpToPxFloat(dotRadiusContext, 3.2f);
            canvas.drawCircle(cx, dotY, radius, dotPaint);
        }
    }

    /**
     * Traces one series from oldest to newest sample. The first index is (cursor − count +
     * capacity) % capacity, so cursor 5 with count 3 reads slots 2, 3 and 4. The step `w / 59`
     * matches `capacity - 1` used in `onDraw`, which keeps the line's end on the same x as the
     * fill. The index stays non-negative while `count` does not exceed `capacity`.
     */
    public static final Path buildPath(GraphView graph, float w, float h, float[] data) {
        Path path = new Path();
        float step = w / 59f;
        float startX = w - (((float) (graph.count - 1)) * step);
        path.moveTo(startX, h - (RangesKt.coerceIn(data[(graph.cursor - graph.count + graph.capacity) % graph.capacity] / graph.scale, 0f, 1f) * h));
        int j = 1;
        int last = graph.count - 1;
        if (j <= last) {
            while (true) {
                path.lineTo(startX + (((float) j) * step), h - (RangesKt.coerceIn(data[(graph.cursor - graph.count + j + graph.capacity) % graph.capacity] / graph.scale, 0f, 1f) * h));
                if (j == last) {
                    break;
                }
                j++;
            }
        }
        return path;
    }
}
