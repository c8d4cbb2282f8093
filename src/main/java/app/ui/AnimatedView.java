/*
 * Draws a round power button: a drop glow, a liquid fill clipped inside a ring whose sine-wave
 * surface rises with the fill level, the ring itself, and a power glyph with a shadow. setMode
 * starts a 750 ms transition from the current level, amplitude, wave color and alpha toward
 * per-mode targets. For any mode other than off, it also starts an endless 2.2 s loop. Both
 * animators pass this view to listener objects, and onDraw reads the public fields every frame.
 * Touch down and up scale the whole view through animateScale, and onDetachedFromWindow cancels
 * and forgets every animator.
 */
package app.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.Objects;

import kotlin.ranges.RangesKt;

public final class AnimatedView extends View {

    /**
     * Wave height in pixels as onDraw uses it: the peak offset of the main fill's sine, and,
     * scaled by 0.38, of the whole surface's slow wobble. It starts at 0, so the surface is flat
     * until something sets it.
     */
    public float amplitude;

    /**
     * Radians added to every sine argument; the off-mode end listener resets it to 0.
     */
    public float phase;

    /**
     * Endless loop created by setMode for any mode other than off. It is null while off has
     * settled or after detaching, and setMode only builds a new one when this is null or not
     * running.
     */
    public ValueAnimator pulseAnimator;

    /**
     * The current 750 ms mode transition; setMode cancels it before starting the next.
     */
    public ValueAnimator modeAnimator;

    public ObjectAnimator scaleXAnimator;

    public ObjectAnimator scaleYAnimator;

    /**
     * Compared against "busy", "on" and "off". Any other value, null included, gets the off
     * targets and color, but because it is not "off" it also starts the pulse loop.
     */
    public String mode = "off";

    /**
     * Only background is read here, for the light/dark check in onDraw; setPalette swaps the whole
     * palette and redraws.
     */
    public ThemePalette palette = new ThemePalette(-1117446, -1, -1, -854532, -2038030, -15392712, -11379078, -12620048, -1, -15426970, -3834112, -2862305, -2740650, 693075199, false);

    /**
     * busyColor, onColor and offColor are the wave colors setMode animates toward.
     */
    public final int busyColor;

    public final int onColor;

    public final int offColor;

    public final int iconColor;

    /**
     * Fill height as a fraction of the inner circle's diameter: 0 puts the surface at the bottom,
     * 1 at the top.
     */
    public float level;

    /**
     * Starts equal to offColor, so a fresh view already shows the off color.
     */
    public int waveColor;

    public float waveAlpha;

    /**
     * Shared by the outer drop glow and the inner level glow; its shader is cleared after each
     * use.
     */
    public final Paint glowPaint;

    public final Paint ringPaint;

    public final Paint iconPaint;

    public final Paint fillPaint;

    public final Paint wavePaint;

    /**
     * clipPath and arcRect are reused every frame; clipPath is reset before each use.
     */
    public final Path clipPath;

    public final RectF arcRect;

    public final ArgbEvaluator colorEvaluator;

    public AnimatedView(Context context) {
        super(context);
        this.busyColor = -292300;
        this.onColor = -14172563;
        this.offColor = -7036750;
        this.iconColor = Color.WHITE;
        // 0.08 and the 0.55 wave alpha below equal the off targets in setMode, so a new view looks
        // off without animating.
        this.level = 0.08f;
        this.waveColor = -7036750;
        this.waveAlpha = 0.55f;
        this.glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeCap(Paint.Cap.ROUND);
        this.ringPaint = ring;
        Paint icon = new Paint(Paint.ANTI_ALIAS_FLAG);
        icon.setStyle(Paint.Style.STROKE);
        icon.setStrokeCap(Paint.Cap.ROUND);
        this.iconPaint = icon;
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint wave = new Paint(Paint.ANTI_ALIAS_FLAG);
        wave.setStyle(Paint.Style.STROKE);
        wave.setStrokeCap(Paint.Cap.ROUND);
        this.wavePaint = wave;
        this.clipPath = new Path();
        this.arcRect = new RectF();
        this.colorEvaluator = new ArgbEvaluator();
    }

    /**
     * Cancels both old scale animators first, so a quick press and release never leave two
     * animators driving the same property. Starting from getScaleX/getScaleY lets a release that
     * arrives mid-press continue from wherever the press reached. Growing uses an overshoot, so
     * 0.955 to 1.0 passes slightly above 1.0 before settling; shrinking is linear.
     */
    public final void animateScale(float scale, long duration) {
        ObjectAnimator oldScaleXAnimator = this.scaleXAnimator;
        if (oldScaleXAnimator != null) {
            oldScaleXAnimator.cancel();
        }
        if (this.scaleYAnimator != null) {
            this.scaleYAnimator.cancel();
        }
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), scale);
        scaleXAnimator.setDuration(duration);
        scaleXAnimator.setInterpolator(scale > getScaleX() ? new OvershootInterpolator(2.4f) : new LinearInterpolator());
        scaleXAnimator.start();
        this.scaleXAnimator = scaleXAnimator;
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), scale);
        scaleYAnimator.setDuration(duration);
        scaleYAnimator.setInterpolator(scale > getScaleX() ? new OvershootInterpolator(2.4f) : new LinearInterpolator());
        scaleYAnimator.start();
        this.scaleYAnimator = scaleYAnimator;
    }

    /**
     * Converts density-independent units to pixels; at density 2.0, dp(4) is 8 px.
     */
    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Strokes one white sine line. Alpha is clamped to 0..1, scaled to 0..255 and put in the top
     * byte, so 0.42 gives 107. The x span runs 4 dp past the circle on each side, so the ends fall
     * outside the clip onDraw sets. Each x maps to 0..2π·freqScale across that span, so freqScale
     * 1.15 draws 1.15 periods; phase slides the crests sideways.
     */
    public final void drawWave(Canvas canvas, float cx, float radius, float midY, float amp, float phase, float freqScale, float alpha, float strokeWidth) {
        Paint wavePaint = this.wavePaint;
        wavePaint.setColor((int) (RangesKt.coerceIn(alpha, 0f, 1f) * 255) << 24 | 0xffffff);
        wavePaint.setStrokeWidth(strokeWidth);
        Path path = new Path();
        float startX = cx - radius - dp(4.0f);
        float endX = dp(4.0f) + (cx + radius);
        float step = dp(3.0f);
        boolean first = true;
        // Samples every 3 dp; the last point can stop up to one step short of endX.
        for (float x = startX; x <= endX; x += step) {
            float y = (float) Math.sin((x - startX) / (endX - startX) * 2.0 * Math.PI * freqScale + phase) * amp + midY;
            if (first) {
                path.moveTo(x, y);
                first = false;
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, wavePaint);
    }

    /**
     * The arc starts at -45° (upper right) and sweeps 270° clockwise to the upper left, leaving a
     * 90° gap centered on the top. The vertical stroke runs through that gap from the circle's top
     * down to 0.06·radius above center. It uses iconPaint exactly as the caller configured it.
     */
    public final void drawPowerIcon(Canvas canvas, float centerX, float centerY, float radius) {
        float top = centerY - radius;
        Paint iconPaint = this.iconPaint;
        canvas.drawLine(centerX, top, centerX, centerY - 0.06f * radius, iconPaint);
        RectF arcRect = this.arcRect;
        arcRect.set(centerX - radius, top, centerX + radius, centerY + radius);
        canvas.drawArc(arcRect, -45.0f, 270.0f, false, iconPaint);
    }

    /**
     * Fills the area under a sine curve: it starts at the bottom-left, follows the curve, drops to
     * the bottom-right and closes. bottom is 6 dp below the circle, so the fill always covers the
     * lower clip edge. color keeps its RGB, and alpha replaces its top byte.
     */
    public final void drawWaveFill(Canvas canvas, float centerX, float centerY, float radius, float midY, float amp, float phase, int color, float alpha, float freqScale) {
        Paint fillPaint = this.fillPaint;
        fillPaint.setColor(color & 0xffffff | (int) (RangesKt.coerceIn(alpha, 0f, 1f) * 255) << 24);
        Path path = new Path();
        float startX = centerX - radius - dp(4.0f);
        float endX = dp(4.0f) + (centerX + radius);
        float bottom = dp(6.0f) + (centerY + radius);
        float step = dp(3.0f);
        path.moveTo(startX, bottom);
        for (float x = startX; x <= endX; x += step) {
            path.lineTo(x, (float) Math.sin((x - startX) / (endX - startX) * 2.0 * Math.PI * freqScale + phase) * amp + midY);
        }
        // The loop may stop short of endX, so this edge joins the last sample straight to the
        // corner.
        path.lineTo(endX, bottom);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    public final String getMode() {
        return this.mode;
    }

    public final ThemePalette getPalette() {
        return this.palette;
    }

    /**
     * References are nulled after cancelling, so a setMode after reattaching finds no pulse
     * animator and builds a fresh loop.
     */
    @Override
    public final void onDetachedFromWindow() {
        ValueAnimator modeAnimator = this.modeAnimator;
        if (modeAnimator != null) {
            modeAnimator.cancel();
        }
        ValueAnimator pulseAnimator = this.pulseAnimator;
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        ObjectAnimator scaleXAnimator = this.scaleXAnimator;
        if (scaleXAnimator != null) {
            scaleXAnimator.cancel();
        }
        if (this.scaleYAnimator != null) {
            this.scaleYAnimator.cancel();
        }
        this.modeAnimator = null;
        this.pulseAnimator = null;
        this.scaleXAnimator = null;
        this.scaleYAnimator = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        ThemePalette palette = this.palette;
        int background = palette.background;
        // perceived brightness of the palette background
        boolean lightBackground = (background & 0xff) * 0.114 + ((background >> 8 & 0xff) * 0.587 + (background >> 16 & 0xff) * 0.299) > 140.0;
        // Worked case at density 1 on a 300×300 view: outerRadius is 135, and ringRadius is 131.5,
        // so the 7 px stroke's outer edge lands on 135. innerRadius is 127.5, half a pixel inside
        // the ring's inner edge, and the clip at 126.5 keeps the fill clear of the stroke.
        float outerRadius = Math.min(width, height) / 2.0f - dp(15.0f);
        float ringWidth = dp(7.0f);
        float ringRadius = outerRadius - ringWidth / 2.0f;
        float innerRadius = ringRadius - dp(4.0f);
        Paint glowPaint = this.glowPaint;
        float glowRadius = outerRadius * 1.22f;
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        // The glow is centered 8 dp below the middle and fades to transparent at 1.22× the outer
        // radius. Its strength is 0.16 on light backgrounds and 0.34 on dark ones. The luma
        // weights sum to 1, so a gray of 150 in every channel scores 150 > 140 and counts as
        // light.
        glowPaint.setShader(new RadialGradient(centerX, dp(8.0f) + centerY, glowRadius, LockScreen.withAlpha(-16051674, lightBackground ? 0.16f : 0.34f), Color.TRANSPARENT, tileMode));
        canvas.drawCircle(centerX, dp(8.0f) + centerY, glowRadius, glowPaint);
        glowPaint.setShader(null);
        // Skips the fill when the level is essentially zero, or when the view is too small for a
        // positive inner radius.
        if (this.level > 0.004f && innerRadius > 0.0f) {
            // restoreToCount removes the circular clip, so the ring and icon drawn later are not
            // clipped.
            int saveCount = canvas.save();
            Path clipPath = this.clipPath;
            clipPath.reset();
            clipPath.addCircle(centerX, centerY, innerRadius - dp(1.0f), Path.Direction.CW);
            canvas.clipPath(clipPath);
            // The whole surface bobs at half the phase rate, by up to 0.38 of the amplitude.
            float wobble = (float) Math.sin(this.phase * 0.5) * this.amplitude * 0.38f;
            float currentLevel = this.level;
            // With innerRadius 100, level 0.08 puts the surface 84 px below center, 0.5 puts it at
            // center, and 0.93 puts it 86 px above.
            float surfaceY = centerY + innerRadius - innerRadius * 2.0f * currentLevel + wobble;
            if (currentLevel > 0.55f) {
                // Above 0.55 a glow fades in inside the liquid. Its alpha rises linearly from 0 at
                // 0.55 to 0.3 at full level, so 0.93 gives about 0.253.
                glowPaint.setShader(new RadialGradient(centerX, innerRadius * 0.45f + centerY, 1.25f * innerRadius, LockScreen.withAlpha(this.waveColor, (this.level - 0.55f) * 0.3f / 0.45f), Color.TRANSPARENT, tileMode));
                canvas.drawCircle(centerX, centerY, innerRadius, glowPaint);
                glowPaint.setShader(null);
            }
            // Three fills are drawn back to front: a faint offset layer, the main wave at full
            // waveAlpha, and a fast small ripple 2 dp lower. The two white strokes after them
            // reuse the main wave's and the ripple's amp, phase and frequency, so they trace those
            // edges exactly.
            drawWaveFill(canvas, centerX, centerY, innerRadius, surfaceY, this.amplitude * 0.75f, this.phase + 2.4f, this.waveColor, this.waveAlpha * 0.38f, 1.0f);
            drawWaveFill(canvas, centerX, centerY, innerRadius, surfaceY, this.amplitude, this.phase, this.waveColor, this.waveAlpha, 1.15f);
            drawWaveFill(canvas, centerX, centerY, innerRadius, dp(2.0f) + surfaceY, this.amplitude * 0.42f, this.phase * 1.7f + 1.1f, this.waveColor, this.waveAlpha * 0.32f, 2.2f);
            drawWave(canvas, centerX, innerRadius, surfaceY, this.amplitude, this.phase, 1.15f, 0.42f, dp(1.8f));
            drawWave(canvas, centerX, innerRadius, dp(2.0f) + surfaceY, this.amplitude * 0.42f, this.phase * 1.7f + 1.1f, 2.2f, 0.2f, dp(1.1f));
            canvas.restoreToCount(saveCount);
        }
        Paint ringPaint = this.ringPaint;
        int iconColor = this.iconColor;
        // The ring is drawn after the fill, so it covers the fill's edge.
        ringPaint.setColor(iconColor);
        ringPaint.setStrokeWidth(ringWidth);
        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
        // The glyph is drawn twice: first shifted 1.2 dp right and 1.8 dp down in a dark,
        // low-alpha color as a shadow, then in iconColor on top. save/restore undoes only the
        // translation.
        float iconRadius = outerRadius * 0.34f;
        canvas.save();
        canvas.translate(dp(1.2f), dp(1.8f));
        Paint iconPaint = this.iconPaint;
        iconPaint.setColor(LockScreen.withAlpha(-15723234, lightBackground ? 0.18f : 0.3f));
        iconPaint.setStrokeWidth(dp(6.0f));
        drawPowerIcon(canvas, centerX, centerY, iconRadius);
        canvas.restore();
        iconPaint.setColor(iconColor);
        iconPaint.setStrokeWidth(dp(6.0f));
        drawPowerIcon(canvas, centerX, centerY, iconRadius);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Down presses the button in, and up or cancel springs it back. Returning super keeps
        // normal click handling.
        if (action == MotionEvent.ACTION_DOWN) {
            // The press reaches 0.955 in 110 ms; the release returns to 1.0 over 260 ms.
            animateScale(0.955f, 110L);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            animateScale(1.0f, 260L);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Setting the current mode again restarts nothing.
     */
    public final void setMode(String value) {
        if (Objects.equals(this.mode, value)) {
            return;
        }
        this.mode = value;
        // mode is already updated when the old transition is cancelled. Android calls
        // onAnimationEnd on cancel, so an off-mode end listener attached to that transition sees
        // the new mode and leaves the pulse running.
        ValueAnimator oldModeAnimator = this.modeAnimator;
        if (oldModeAnimator != null) {
            oldModeAnimator.cancel();
        }
        // Per-mode target arrays for the update listener; in the off set, the first and third
        // entries equal the initial level 0.08 and waveAlpha 0.55.
        float[] targets = "busy".equals(value) ? new float[]{0.5f, 6.5f, 0.96f, 0.0f} : "on".equals(value) ? new float[]{0.93f, 4.4f, 0.96f, 1.0f} : new float[]{0.08f, 1.9f, 0.55f, 2.0f};
        // The current values are passed to the updater as the starting point, even when they come
        // from a transition cut short.
        float startLevel = this.level;
        float startAmplitude = this.amplitude;
        int startColor = this.waveColor;
        float startAlpha = this.waveAlpha;
        int targetColor = this.offColor;
        if ("busy".equals(value)) {
            targetColor = this.busyColor;
        } else if ("on".equals(value)) {
            targetColor = this.onColor;
        }
        ValueAnimator transitionAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        transitionAnimator.setDuration(750L);
        transitionAnimator.setInterpolator(new DecelerateInterpolator(1.6f));
        transitionAnimator.addUpdateListener(new ViewAnimationUpdater(this, startLevel, targets, startAmplitude, startColor, targetColor, startAlpha));
        transitionAnimator.start();
        this.modeAnimator = transitionAnimator;
        if (!"off".equals(value)) {
            ValueAnimator pulseAnimator = this.pulseAnimator;
            // A running loop is kept, so switching from busy to on keeps the pulse going without a
            // restart.
            if (pulseAnimator == null || !pulseAnimator.isRunning()) {
                ValueAnimator loopAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                loopAnimator.setDuration(2200L);
                // The 2.2 s cycle repeats until cancelled.
                loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
                loopAnimator.setInterpolator(new LinearInterpolator());
                loopAnimator.addUpdateListener(new AnimationUpdater(this, 1));
                loopAnimator.start();
                this.pulseAnimator = loopAnimator;
            }
        } else {
            // For off, the loop keeps running through the 750 ms fade, and the end listener on the
            // new transition stops it.
            ValueAnimator modeAnimator = this.modeAnimator;
            if (modeAnimator != null) {
                modeAnimator.addListener(new AnimationEndListener(this, 0));
            }
        }
        invalidate();
    }

    public final void setPalette(ThemePalette palette) {
        this.palette = palette;
        invalidate();
    }
}
