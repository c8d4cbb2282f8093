/*
 * Draws one of a fixed set of vector icons, chosen by the name given at construction, scaled to
 * fit the view and tinted with one colour. The constructor sets up two shared paints: a rounded
 * stroke paint for outlines and a fill paint for solid shapes. onDraw sets their width and colour
 * from the view size, iconColor and bold, then branches on the name. Shapes that need thicker
 * lines copy the stroke paint, so the shared one keeps its base width.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

public final class IconView extends View {

    /**
     * Stroke paint shared by every outline; its width and colour are reset at the start of each
     * draw.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fill paint for solid shapes; the "tg" branch gives it a gradient shader for one draw and
     * clears it before leaving.
     */
    public final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final String icon;
    /**
     * Opaque ARGB default. Writing this public field or bold directly does not invalidate, so the
     * change shows only on a redraw triggered elsewhere; the setters below redraw at once.
     */
    public int iconColor = 0xFF9AA3B2;
    public boolean bold = false;

    /**
     * The name is stored as given and matched exactly in onDraw, and a name with no case draws
     * nothing. Round caps and joins give every stroked end and path corner a rounded finish.
     */
    public IconView(Context context, String icon) {
        super(context);
        this.icon = icon;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        fill.setStyle(Paint.Style.FILL);
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
        invalidate();
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        invalidate();
    }

    public String getIcon() {
        return icon;
    }

    public int getIconColor() {
        return iconColor;
    }

    public boolean getBold() {
        return bold;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Icons drawn relative to cx and cy are centred, but the rest use absolute grid positions
        // from the top-left corner, so in a non-square view they sit against the top or left edge.
        float w = getWidth();
        float h = getHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        float size = Math.min(w, h);
        // Icons are laid out on a 24-unit grid scaled to the smaller side of the view
        float s = size / 24f;
        // For example, a 48 × 36 view gives size 36 and s = 1.5, so the stroke is 3.15 px normally
        // and 4.05 px when bold.
        float strokeWidth = (bold ? 2.7f : 2.1f) * s;
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(iconColor);
        fill.setColor(iconColor);

        switch (icon) {
            // Two arms reach 6.5 units either side of the centre, drawn with a copied paint 1.35
            // times thicker.
            case "plus":
                Paint plusPaint = new Paint(paint);
                plusPaint.setStrokeWidth(strokeWidth * 1.35f);
                canvas.drawLine(cx - s * 6.5f, cy, cx + s * 6.5f, cy, plusPaint);
                canvas.drawLine(cx, cy - s * 6.5f, cx, cy + s * 6.5f, plusPaint);
                break;
            // Four filled rounded bars, each 2.8 units wide, stand on a shared baseline at 19.5
            // units, so their tops fall at 14.0, 10.0, 6.0 and 2.5 units.
            case "signal":
                float base = s * 19.5f;
                float bar = s * 2.8f;
                float[] lefts = {2.8f, 8.0f, 13.2f, 18.4f};
                float[] heights = {5.5f, 9.5f, 13.5f, 17.0f};
                for (int i = 0; i < lefts.length; i++) {
                    float barLeft = s * lefts[i];
                    RectF r = new RectF(barLeft, base - s * heights[i], barLeft + bar, base);
                    canvas.drawRoundRect(r, s * 1.4f, s * 1.4f, fill);
                }
                break;
            // A ring of radius 5.4 units with eight rays at 45-degree steps; each ray runs from
            // 1.42 to 1.92 radii out, about 7.7 to 10.4 units from the centre.
            case "sun":
                float sunRadius = s * 5.4f;
                canvas.drawCircle(cx, cy, sunRadius, paint);
                Paint rayPaint = new Paint(paint);
                rayPaint.setStrokeWidth(strokeWidth * 1.35f);
                rayPaint.setStrokeCap(Paint.Cap.ROUND);
                for (int i = 0; i < 8; i++) {
                    double a = Math.PI / 4 * i;
                    double innerR = sunRadius * 1.42;
                    double outerR = sunRadius * 1.92;
                    float x1 = cx + (float) (Math.cos(a) * innerR);
                    float y1 = cy + (float) (Math.sin(a) * innerR);
                    float x2 = cx + (float) (Math.cos(a) * outerR);
                    float y2 = cy + (float) (Math.sin(a) * outerR);
                    canvas.drawLine(x1, y1, x2, y2, rayPaint);
                }
                break;
            // A 13-unit vertical shaft with an open V whose arms meet at its lower end; "up"
            // mirrors this about the horizontal axis.
            case "down":
                canvas.drawLine(cx, cy - s * 6.5f, cx, cy + s * 6.5f, paint);
                Path down = new Path();
                down.moveTo(cx - s * 5, cy + s * 0.8f);
                down.lineTo(cx, cy + s * 6.5f);
                down.lineTo(cx + s * 5, cy + s * 0.8f);
                canvas.drawPath(down, paint);
                break;
            case "up":
                canvas.drawLine(cx, cy - s * 6.5f, cx, cy + s * 6.5f, paint);
                Path up = new Path();
                up.moveTo(cx - s * 5, cy - s * 0.8f);
                up.lineTo(cx, cy - s * 6.5f);
                up.lineTo(cx + s * 5, cy - s * 0.8f);
                canvas.drawPath(up, paint);
                break;
            // Two-segment open path drawn with a copied paint 1.5 times the base stroke.
            case "check":
                Paint checkPaint = new Paint(paint);
                checkPaint.setStrokeWidth(strokeWidth * 1.5f);
                Path checkPath = new Path();
                checkPath.moveTo(cx - s * 6.4f, cy + s * 0.4f);
                checkPath.lineTo(cx - s * 1.8f, cy + s * 5.2f);
                checkPath.lineTo(cx + s * 6.6f, cy - s * 5.2f);
                canvas.drawPath(checkPath, checkPaint);
                break;
            // Eight teeth are drawn first as radial lines from 0.72 to 1.1 of gr, about 5.3 to 8.1
            // units, with a stroke 1.9 times thicker. The rim at about 7.0 units and the hub at
            // about 3.0 units are then drawn on top of them.
            case "gear":
                float gr = s * 7.4f;
                Paint teethPaint = new Paint(paint);
                teethPaint.setStrokeWidth(strokeWidth * 1.9f);
                for (int i = 0; i < 8; i++) {
                    double a = Math.PI / 4 * i;
                    double innerR = gr * 0.72;
                    double outerR = gr * 1.1;
                    float sx = cx + (float) (Math.cos(a) * innerR);
                    float sy = cy + (float) (Math.sin(a) * innerR);
                    float ex = cx + (float) (Math.cos(a) * outerR);
                    float ey = cy + (float) (Math.sin(a) * outerR);
                    canvas.drawLine(sx, sy, ex, ey, teethPaint);
                }
                canvas.drawCircle(cx, cy, gr * 0.94f, paint);
                canvas.drawCircle(cx, cy, gr * 0.4f, paint);
                break;
            // An outlined closed quadrilateral for the body, a line along it, and a filled
            // triangle at its lower-left end, all placed at absolute grid positions.
            case "pencil":
                Path pencilBody = new Path();
                pencilBody.moveTo(s * 3.2f, s * 17.0f);
                pencilBody.lineTo(s * 16.8f, s * 3.5f);
                pencilBody.lineTo(s * 19.7f, s * 6.5f);
                pencilBody.lineTo(s * 6.1f, s * 20.0f);
                pencilBody.close();
                canvas.drawPath(pencilBody, paint);
                canvas.drawLine(s * 9.9f, s * 10.3f, s * 18.3f, s * 5.0f, paint);
                Path pencilTip = new Path();
                pencilTip.moveTo(s * 3.2f, s * 17.0f);
                pencilTip.lineTo(s * 6.1f, s * 20.0f);
                pencilTip.lineTo(s * 4.2f, s * 20.8f);
                pencilTip.close();
                canvas.drawPath(pencilTip, fill);
                break;
            // A gradient circle of radius 10.9 units with three filled polygons on top in fixed
            // colours, so iconColor does not set the colours of any of them.
            case "tg":
                float tgCircle = s * 10.9f;
                // The gradient is vertical, because both x values are 0, and runs from the top of
                // the circle to its bottom; CLAMP holds the end colours beyond that span.
                Shader tgCircleShader = new LinearGradient(
                    0f,
                    cy - tgCircle,
                    0f,
                    cy + tgCircle,
                    0xFF37AEE2,
                    0xFF1C96C8,
                    Shader.TileMode.CLAMP
                );
                fill.setShader(tgCircleShader);
                canvas.drawCircle(cx, cy, tgCircle, fill);
                // The shader has to be cleared here because fill is shared: the wing paints below
                // are copied from it, and every later draw would otherwise keep painting with the
                // gradient.
                fill.setShader(null);

                float sendStartX = s * 3.6f;
                float sendStartY = s * 11.0f;
                float sendTipX = s * 19.2f;
                float sendTipY = s * 4.9f;
                float sendBellyX = tgCircle;
                float sendBellyY = s * 19.3f;
                float sendTailX = s * 10.0f;
                float sendTailY = s * 13.7f;

                Path tgUpperWing = new Path();
                tgUpperWing.moveTo(sendStartX, sendStartY);
                tgUpperWing.lineTo(sendTipX, sendTipY);
                tgUpperWing.lineTo(sendBellyX, sendBellyY);
                tgUpperWing.lineTo(sendTailX, sendTailY);
                tgUpperWing.close();
                // A copy of fill set to fixed white, so the shared fill keeps iconColor; the inner
                // and tail paints copy this one and change only the colour.
                Paint tgWingPaint = new Paint(fill);
                tgWingPaint.setColor(0xFFFFFFFF);
                canvas.drawPath(tgUpperWing, tgWingPaint);

                Path tgInnerWing = new Path();
                tgInnerWing.moveTo(sendTailX, sendTailY);
                tgInnerWing.lineTo(sendTipX, sendTipY);
                tgInnerWing.lineTo(s * 8.5f, s * 10.2f);
                tgInnerWing.close();
                Paint tgInnerPaint = new Paint(tgWingPaint);
                tgInnerPaint.setColor(0xFFD6E9F5);
                canvas.drawPath(tgInnerWing, tgInnerPaint);

                Path tgTail = new Path();
                tgTail.moveTo(sendTailX, sendTailY);
                tgTail.lineTo(sendBellyX, sendBellyY);
                tgTail.lineTo(s * 8.9f, s * 16.6f);
                tgTail.close();
                Paint tgTailPaint = new Paint(tgWingPaint);
                tgTailPaint.setColor(0xFFBFD9EA);
                canvas.drawPath(tgTail, tgTailPaint);
                break;
            // A filled rounded body 14.4 units wide below the centre. Android measures arc angles
            // clockwise from the positive x axis, so a 180-degree sweep starting at 180 traces the
            // top half of the oval as the shackle.
            case "lock":
                RectF lockBody = new RectF(cx - s * 7.2f, cy - s * 1.8f, cx + s * 7.2f, cy + s * 8.4f);
                canvas.drawRoundRect(lockBody, s * 2.2f, s * 2.2f, fill);
                Paint shacklePaint = new Paint(paint);
                shacklePaint.setStrokeWidth(strokeWidth * 1.25f);
                canvas.drawArc(new RectF(cx - s * 4.4f, cy - s * 8.8f, cx + s * 4.4f, cy + s * 2.8f), 180, 180, false, shacklePaint);
                break;
            // Three vertical strokes rise from a baseline at 19 units, 7.5, 13.5 and 5.5 units
            // tall, at 1.8 times the base stroke; round caps extend each one past its ends by half
            // the stroke width.
            case "chart":
                Paint chartPaint = new Paint(paint);
                chartPaint.setStrokeWidth(strokeWidth * 1.8f);
                float chartBase = s * 19.0f;
                canvas.drawLine(s * 5.0f, chartBase, s * 5.0f, chartBase - s * 7.5f, chartPaint);
                canvas.drawLine(s * 12.0f, chartBase, s * 12.0f, chartBase - s * 13.5f, chartPaint);
                canvas.drawLine(s * 19.0f, chartBase, s * 19.0f, chartBase - s * 5.5f, chartPaint);
                break;
            // Three lines at 6.2, 12 and 17.8 units, 5.8 apart, each with a filled bullet of
            // radius 1.4 at x = 4.6.
            case "list":
                float y1 = s * 6.2f;
                float y2 = s * 12.0f;
                float y3 = s * 17.8f;
                float left = s * 9.5f;
                float right = s * 20.0f;
                canvas.drawLine(left, y1, right, y1, paint);
                canvas.drawLine(left, y2, right, y2, paint);
                canvas.drawLine(left, y3, right, y3, paint);
                float dot = s * 1.4f;
                float dotX = s * 4.6f;
                canvas.drawCircle(dotX, y1, dot, fill);
                canvas.drawCircle(dotX, y2, dot, fill);
                canvas.drawCircle(dotX, y3, dot, fill);
                break;
            // An open roof polyline peaking at (12, 4), three wall lines with no top edge, and a
            // door of three lines rising from the floor to 14.6 units.
            case "home":
                Path roof = new Path();
                roof.moveTo(s * 3.0f, s * 11.4f);
                roof.lineTo(s * 12.0f, s * 4.0f);
                roof.lineTo(s * 21.0f, s * 11.4f);
                canvas.drawPath(roof, paint);
                float hx1 = s * 5.6f;
                float hx2 = s * 18.4f;
                float hy1 = s * 10.2f;
                float hy2 = s * 20.0f;
                canvas.drawLine(hx1, hy1, hx1, hy2, paint);
                canvas.drawLine(hx1, hy2, hx2, hy2, paint);
                canvas.drawLine(hx2, hy1, hx2, hy2, paint);
                canvas.drawLine(s * 10.2f, hy2, s * 10.2f, s * 14.6f, paint);
                canvas.drawLine(s * 10.2f, s * 14.6f, s * 13.8f, s * 14.6f, paint);
                canvas.drawLine(s * 13.8f, s * 14.6f, s * 13.8f, hy2, paint);
                break;
            // Three filled dots stacked vertically 6.2 units apart around the centre.
            case "dots":
                float r = s * 1.7f;
                float dy = s * 6.2f;
                canvas.drawCircle(cx, cy - dy, r, fill);
                canvas.drawCircle(cx, cy, r, fill);
                canvas.drawCircle(cx, cy + dy, r, fill);
                break;
            // A closed rectangle spanning 9.4–21 by 7–17 units, two lines joining its left corners
            // to a point at (3.4, 12), and a cross inside it.
            case "backspace":
                Path back = new Path();
                back.moveTo(s * 9.4f, s * 7.0f);
                back.lineTo(s * 21.0f, s * 7.0f);
                back.lineTo(s * 21.0f, s * 17.0f);
                back.lineTo(s * 9.4f, s * 17.0f);
                back.close();
                canvas.drawPath(back, paint);
                canvas.drawLine(s * 3.4f, s * 12.0f, s * 9.4f, s * 7.0f, paint);
                canvas.drawLine(s * 3.4f, s * 12.0f, s * 9.4f, s * 17.0f, paint);
                canvas.drawLine(s * 13.2f, s * 9.9f, s * 17.8f, s * 14.1f, paint);
                canvas.drawLine(s * 17.8f, s * 9.9f, s * 13.2f, s * 14.1f, paint);
                break;
            // A lid line, an open handle rising 2 units above it, an open tapered body, and two
            // stripes drawn at 0.85 of the stroke width.
            case "trash":
                float lidY = s * 7.6f;
                float bottomY = s * 19.2f;
                canvas.drawLine(s * 4.8f, lidY, bottomY, lidY, paint);
                Path trashHandle = new Path();
                trashHandle.moveTo(s * 9.6f, lidY);
                trashHandle.lineTo(s * 9.6f, s * 5.6f);
                trashHandle.lineTo(s * 14.4f, s * 5.6f);
                trashHandle.lineTo(s * 14.4f, lidY);
                canvas.drawPath(trashHandle, paint);
                Path trashBag = new Path();
                trashBag.moveTo(s * 6.6f, lidY);
                trashBag.lineTo(s * 7.6f, bottomY);
                trashBag.lineTo(s * 16.4f, bottomY);
                trashBag.lineTo(s * 17.4f, lidY);
                canvas.drawPath(trashBag, paint);
                Paint stripePaint = new Paint(paint);
                stripePaint.setStrokeWidth(strokeWidth * 0.85f);
                canvas.drawLine(s * 10.2f, s * 10.4f, s * 10.6f, s * 16.6f, stripePaint);
                canvas.drawLine(s * 13.8f, s * 10.4f, s * 13.4f, s * 16.6f, stripePaint);
                break;
            // An outline circle of 9 units, a meridian oval 0.45 as wide (half-width about 4.1
            // units), and an equator line through the centre.
            case "globe":
                float globeR = s * 9.0f;
                canvas.drawCircle(cx, cy, globeR, paint);
                float ovalHalf = globeR * 0.45f;
                canvas.drawOval(new RectF(cx - ovalHalf, cy - globeR, cx + ovalHalf, cy + globeR), paint);
                canvas.drawLine(cx - globeR, cy, cx + globeR, cy, paint);
                break;
            case "timer":
                // The dial centre is shifted 1.6 units down to leave room for the stem and button
                // above. The stem spans dialCy − 10.6 to the dial top at dialCy − 7.4.
                float dialCy = cy + s * 1.6f;
                float timerR = s * 7.4f;
                canvas.drawCircle(cx, dialCy, timerR, paint);
                float timerTop = dialCy - timerR;
                canvas.drawLine(cx, dialCy - s * 10.6f, cx, timerTop, paint);
                Paint timerButtonPaint = new Paint(paint);
                timerButtonPaint.setStrokeWidth(strokeWidth * 1.2f);
                // A button bar 5.2 units wide, drawn 1.2 times thicker, sitting 0.3 units above
                // the top of the stem.
                canvas.drawLine(cx - s * 2.6f, dialCy - s * 10.9f, cx + s * 2.6f, dialCy - s * 10.9f, timerButtonPaint);
                float hubR = s * 1.2f;
                // A short tick from just below the dial top (dialCy − 6.2) to dialCy − 4.6.
                canvas.drawLine(cx, timerTop + hubR, cx, dialCy - s * 4.6f, paint);
                Paint timerSidePaint = new Paint(paint);
                timerSidePaint.setStrokeWidth(strokeWidth * 1.15f);
                // The hand runs from the dial centre 4 units right and 3.2 units up, 1.15 times
                // thicker; the filled hub drawn after it covers its inner end.
                canvas.drawLine(cx, dialCy, cx + s * 4.0f, dialCy - s * 3.2f, timerSidePaint);
                canvas.drawCircle(cx, dialCy, hubR, fill);
                break;
            // A filled closed outline with side points at cy − 2.4, valleys at cy + 0.9 and a
            // central peak at cy − 6.2; each point gets a gem circle just above it.
            case "crown":
                float cTop = cy - s * 6.2f;
                float cLeft = cx - s * 9.0f;
                float cRight = cx + s * 9.0f;
                float cBot = cy + s * 4.2f;
                Path crown = new Path();
                crown.moveTo(cLeft, cBot);
                crown.lineTo(cLeft, cy - s * 2.4f);
                crown.lineTo(cx - s * 4.5f, cy + s * 0.9f);
                crown.lineTo(cx, cTop);
                crown.lineTo(cx + s * 4.5f, cy + s * 0.9f);
                crown.lineTo(cRight, cy - s * 2.4f);
                crown.lineTo(cRight, cBot);
                crown.close();
                canvas.drawPath(crown, fill);
                float gemCY = cy - s * 2.9f;
                float gemR = s * 1.5f;
                canvas.drawCircle(cLeft, gemCY, gemR, fill);
                canvas.drawCircle(cx, cTop - s * 1.1f, s * 1.6f, fill);
                canvas.drawCircle(cRight, gemCY, gemR, fill);
                // A separate rounded band from cBot + 0.6 to cBot + 3.0, leaving a 0.6-unit gap
                // under the crown.
                RectF crownBase = new RectF(cLeft, cBot + s * 0.6f, cRight, cBot + s * 3.0f);
                canvas.drawRoundRect(crownBase, s * 1.2f, s * 1.2f, fill);
                break;
            default:
                break;
        }
    }
}
