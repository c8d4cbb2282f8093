/*
 * A custom two-state switch drawn on a canvas. checked holds the logical state, and progress, from
 * 0 to 1, is what onDraw reads to place the knob and to shade the track, border, glow and ring. A
 * click flips the state through setChecked, which starts an animator from the current progress
 * toward 0 or 1, and then notifies onCheckedChange. Calling setChecked directly does not notify.
 * The palette supplies the accent and border colours and decides the light or dark look, and
 * replacing it redraws the view.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final  class ToggleSwitchView extends View {

    /**
     * The default palette, used until setPalette replaces it.
     */
    public ThemePalette palette = new ThemePalette(-16777216, -16251132, -16054010, -15265276, -8033758, -793146, -3757718, -1525469, -15068412, -9449638, -1525469, -1537221, -1548963, 1508423971, false);

    public final Paint trackPaint;

    public final Paint borderPaint;

    public final Paint knobPaint;

    public final Paint shadowPaint;

    public final Paint dotPaint;

    /**
     * The drawn position: 0 is off and 1 is on. It is also the animator's start value, so an
     * interrupted animation continues from where it stopped.
     */
    public float progress;

    public boolean checked;

    /**
     * Kept so that a new toggle can cancel an animation that is still running.
     */
    public ValueAnimator animator;

    /**
     * May be null, in which case clicks only animate.
     */
    public Function1 onCheckedChange;

    public ToggleSwitchView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        setClickable(true);
        setFocusable(false);
        // Keeps the view out of accessibility services.
        setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    // Blends each channel of a toward b; alpha is always blended toward 255
    public static int blend(int a, int b, float t) {
        Function2 mix = new ColorBlender(t);
        int alphaA = a >>> 24 & 255;
        // The alpha of b is ignored. An opaque a stays opaque, while a at alpha 0 with t 0.5 gets
        // alpha 127.
        int alpha = (int) mix.invoke(alphaA, 255);
        int rA = a >>> 16 & 255;
        int rB = b >>> 16 & 255;
        // Each channel is clamped to 0..255 before shifting, so the channels cannot overlap. Alpha
        // 255 shifted by 24 gives a negative int, which is the normal form of an opaque colour.
        int alphaRed = (alpha << 24) | ((int) mix.invoke(rA, rB) << 16);
        int gA = a >>> 8 & 255;
        int gB = b >>> 8 & 255;
        int alphaRedGreen = alphaRed | ((int) mix.invoke(gA, gB) << 8);
        int bA = a & 255;
        int bB = b & 255;
        return alphaRedGreen | (int) mix.invoke(bA, bB);
    }

    public Function1 getOnCheckedChange() {
        return onCheckedChange;
    }

    public ThemePalette getPalette() {
        return palette;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2.0f;
        ThemePalette p = palette;

        Context strokeContext = getContext();
        Intrinsics.checkNotNullExpressionValue(strokeContext, "getContext(...)");
        // The border stroke is 1.4 dp wide.
        float stroke = LockScreen.dpToPxFloat(strokeContext, 1.4f);

        // Perceived brightness of the background, weighting red 0.299, green 0.587 and blue 0.114.
        // A white background gives 255 and counts as light.
        double lum = (((p.background >> 16) & 0xff) * 0.299) + (((p.background >> 8) & 0xff) * 0.587) + ((p.background & 0xff) * 0.114);
        // Light backgrounds get a light track and knob
        boolean light = lum > 140.0;

        int trackColor = light ? -1840910 : -13945784;
        float progressBlend = this.progress;
        // The track moves from its neutral shade at progress 0 to the accent colour at 1.
        int mid = blend(trackColor, p.accent, progressBlend);

        // The gradient ends are the mid colour lightened by up to 10% and darkened by up to 22%,
        // both scaled by progress. At progress 0 both ends equal mid, so the off track is flat.
        int gTop = blend(mid, Color.WHITE, progressBlend * 0.10f);
        int gBot = blend(mid, Color.BLACK, progressBlend * 0.22f);

        Shader sh = new LinearGradient(0, 0, w, h, gTop, gBot, Shader.TileMode.CLAMP);
        trackPaint.setShader(sh);
        canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, trackPaint);
        // The shader is cleared after drawing so trackPaint does not keep this frame's gradient.
        trackPaint.setShader(null);

        // The border takes the accent colour past the halfway point, while its opacity grows from
        // 0.55 to 1.0. At progress 0.5 it is the border colour at 0.775.
        int borderColor = progressBlend > 0.5f ? p.accent : p.border;
        float alpha = 0.55f + (0.45f * progressBlend);
        borderPaint.setColor(LockScreen.withAlpha(borderColor, alpha));
        borderPaint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the whole stroke inside the view, because a stroke is
        // centred on its path.
        float inset = stroke / 2.0f;
        canvas.drawRoundRect(new RectF(inset, inset, w - inset, h - inset), r - inset, r - inset, borderPaint);

        Context knobContext = getContext();
        Intrinsics.checkNotNullExpressionValue(knobContext, "getContext(...)");
        // The knob radius is the half-height minus 3.4 dp, so the knob centre runs from r to w −
        // r. For example, w 104 and h 58 give r 29, with cx going from 29 at progress 0 to 75 at
        // 1.
        float knobR = r - LockScreen.dpToPxFloat(knobContext, 3.4f);
        float travelPad = r - knobR;
        float cxStart = travelPad + knobR;
        float cxEnd = (w - travelPad) - knobR;
        float cx = cxStart + ((cxEnd - cxStart) * progressBlend);

        // Below 3% progress the glow is skipped, so a fully off switch draws no glow.
        if (progressBlend > 0.03f) {
            // The glow spreads 2.6 knob radii and fades from the accent at up to 40% opacity to
            // transparent.
            sh = new RadialGradient(cx, r, knobR * 2.6f, LockScreen.withAlpha(p.accent, progressBlend * 0.4f), Color.TRANSPARENT, Shader.TileMode.CLAMP);
            shadowPaint.setShader(sh);
            canvas.drawCircle(cx, r, knobR * 2.6f, shadowPaint);
            shadowPaint.setShader(null);
        }

        // The knob base is light or dark depending on the background, and it moves toward white as
        // progress rises.
        int knobMid = blend(light ? -526085 : -6642766, Color.WHITE, progressBlend);
        // The gradient centre sits up and to the left of the knob centre, which shades the knob
        // like a lit sphere.
        sh = new RadialGradient(cx - (knobR * 0.30f), r - (knobR * 0.35f), knobR * 1.7f,
                blend(knobMid, Color.WHITE, 0.35f), knobMid, Shader.TileMode.CLAMP);
        knobPaint.setShader(sh);
        canvas.drawCircle(cx, r, knobR, knobPaint);
        knobPaint.setShader(null);

        // borderPaint is reused for the ring, which is why the border draw above sets its colour
        // and width again every frame.
        if (progressBlend > 0.03f) {
            int ringColor = LockScreen.withAlpha(p.accent, progressBlend * 0.9f);
            borderPaint.setColor(ringColor);
            Context ringContext = getContext();
            Intrinsics.checkNotNullExpressionValue(ringContext, "getContext(...)");
            float innerStroke = LockScreen.dpToPxFloat(ringContext, 1.2f);
            borderPaint.setStrokeWidth(innerStroke);
            // The ring is inset by half its 1.2 dp stroke so that it stays inside the knob's edge.
            canvas.drawCircle(cx, r, knobR - borderPaint.getStrokeWidth() / 2.0f, borderPaint);
        }

        // A small highlight dot, fainter on light backgrounds.
        int highlightColor = LockScreen.withAlpha(Color.WHITE, light ? 0.30f : 0.55f);
        dotPaint.setColor(highlightColor);
        canvas.drawCircle(cx - (knobR * 0.34f), r - (knobR * 0.38f), knobR * 0.2f, dotPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Context widthContext = getContext();
        Intrinsics.checkNotNullExpressionValue(widthContext, "getContext(...)");
        // The size is fixed at 52 by 29 dp whatever the measure specs say. At density 3.0 that is
        // 156 by 87 px.
        int dpW = (int) (52 * widthContext.getResources().getDisplayMetrics().density);

        Context heightContext = getContext();
        Intrinsics.checkNotNullExpressionValue(heightContext, "getContext(...)");
        int dpH = (int) (29 * heightContext.getResources().getDisplayMetrics().density);

        setMeasuredDimension(dpW, dpH);
    }

    @Override
    public boolean performClick() {
        // The state flips first, so the listener receives the new value.
        setChecked(!checked);
        Function1 listener = onCheckedChange;
        if (listener != null) {
            listener.invoke(checked);
        }
        return super.performClick();
    }

    public void setChecked(boolean value) {
        // Setting the same value returns early, so no animator restarts.
        if (checked == value) return;
        checked = value;

        // Cancelling first keeps two animators from running at once. The new one starts from the
        // current progress, not from 0 or 1.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(progress, value ? 1f : 0f);
        // The animation lasts 190 ms and decelerates with factor 1.8.
        animator.setDuration(190L);
        animator.setInterpolator(new DecelerateInterpolator(1.8f));
        // Each animation frame goes to AnimationUpdater, built with this view and selector 3.
        animator.addUpdateListener(new AnimationUpdater(this, 3));
        animator.start();
    }

    public void setOnCheckedChange(Function1 listener) {
        onCheckedChange = listener;
    }

    public void setPalette(ThemePalette value) {
        Intrinsics.checkNotNullParameter(value, "value");
        palette = value;
        // invalidate schedules a redraw so that the new colours appear at once, even while no
        // animation is running.
        invalidate();
    }
}
