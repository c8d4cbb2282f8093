/*
 * A two-argument function with a fixed ratio that moves one colour channel from one integer value
 * toward another. ToggleSwitchView.blend calls it once per channel.
 */
package app.ui;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;

public final  class ColorBlender extends Lambda implements Function2 {

    public final float ratio;

    public ColorBlender(float ratio) {
        super(2);
        this.ratio = ratio;
    }

    // Linear interpolation of one colour channel, clamped to 0..255
    @Override
    public Object invoke(Object from, Object to) {
        int start = ((Number) from).intValue();
        int end = ((Number) to).intValue();
        // The cast truncates toward zero. For example, start 100, end 200 and ratio 0.25 give (100
        // × 0.25) + 100 = 125.
        int v = (int) ((end - start) * ratio + start);
        return RangesKt.coerceIn(v, 0, 255);
    }
}
