/*
 * Draws the scanner overlay: a dimmed layer over the whole view with a rounded square window left
 * clear, and white corner brackets around that window. Everything is computed in onDraw from the
 * current view size and the activity's dpToPx, so the overlay follows size changes with no stored
 * geometry.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.jalveno.client.QrScanActivity;

import kotlin.jvm.internal.Intrinsics;

/** QR overlay with viewfinder */
public final class QrOverlayView extends View {
	/**
	 * Fills the area outside the window; set up once in the constructor and reused on every draw.
	 */
	public final Paint dimPaint;
	public final Paint strokePaint;
	public final QrScanActivity activity;

	public QrOverlayView(QrScanActivity activity, Context context) {
		super(context);
		Intrinsics.checkNotNullParameter(context, "context");
		this.activity = activity;
		Paint stroke = new Paint();
		stroke.setColor(Color.WHITE);
		stroke.setStyle(Paint.Style.STROKE);
		// Stroke width is 4dp via activity.dpToPx; round caps soften the bracket ends.
		stroke.setStrokeWidth(activity.dpToPx(4));
		stroke.setStrokeCap(Paint.Cap.ROUND);
		stroke.setAntiAlias(true);
		this.strokePaint = stroke;
		Paint dim = new Paint();
		dim.setColor(-2013265920);
		dim.setStyle(Paint.Style.FILL);
		this.dimPaint = dim;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		// Worked example with width 1000, height 2000 and dpToPx(24) = 48: the frame is 720, left
		// is 140, top is 592, right is 860, bottom is 1312 and each arm is 86.4.
		float width = getWidth();
		float height = getHeight();
		// The window is square and sized from the width alone, 72% of it, centered across the
		// width.
		float frame = 0.72f * width;
		float left = (width - frame) / 2;
		// The window is raised 24dp above the vertical center.
		float top = ((height - frame) / 2) - this.activity.dpToPx(24);
		float right = left + frame;
		float bottom = top + frame;
		float arm = 0.12f * frame;
		Path hole = new Path();
		Path.Direction direction = Path.Direction.CW;
		// The path holds the full view rectangle and the rounded window; with EVEN_ODD fill, the
		// inside of the window is covered twice and left unfilled, so only the area outside it is
		// dimmed.
		hole.addRect(0.0f, 0.0f, width, height, direction);
		hole.addRoundRect(left, top, right, bottom, this.activity.dpToPx(18), this.activity.dpToPx(18), direction);
		hole.setFillType(Path.FillType.EVEN_ODD);
		canvas.drawPath(hole, this.dimPaint);
		// Two lines per corner, each one arm long and meeting at the corner point, form the four
		// L-shaped brackets at the square corners of the frame.
		canvas.drawLine(left, top + arm, left, top, this.strokePaint);
		canvas.drawLine(left, top, left + arm, top, this.strokePaint);
		canvas.drawLine(right - arm, top, right, top, this.strokePaint);
		canvas.drawLine(right, top, right, top + arm, this.strokePaint);
		canvas.drawLine(right, bottom - arm, right, bottom, this.strokePaint);
		canvas.drawLine(right, bottom, right - arm, bottom, this.strokePaint);
		canvas.drawLine(left + arm, bottom, left, bottom, this.strokePaint);
		canvas.drawLine(left, bottom, left, bottom - arm, this.strokePaint);
	}
}
