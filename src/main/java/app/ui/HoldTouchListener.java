package app.ui;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.jalveno.client.Server;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Tells a tap apart from a 2-second hold on a server row. A tap selects the server, or toggles it
 * when selection mode is active. A hold runs the posted task.
 */
public final class HoldTouchListener implements View.OnTouchListener {
    public final Ref.FloatRef $downX;
    public final Ref.FloatRef $downY;
    public final Ref.LongRef $downAt;
    public final Ref.BooleanRef $fired;
    public final Handler $h;
    public final Runnable $holdRunnable;
    public final ServerListPanel this$0;
    public final Ref.ObjectRef $anim;
    public final int $touchSlop;
    public final Server $s;
    public final View $bar;

    public HoldTouchListener(Ref.FloatRef $downX, Ref.FloatRef $downY, Ref.LongRef $downAt, Ref.BooleanRef $fired, Handler $h, CardFireTask $holdRunnable, ServerListPanel $receiver, Ref.ObjectRef $anim, int $touchSlop, Server $s, View $bar) {
        this.$downX = $downX;
        this.$downY = $downY;
        this.$downAt = $downAt;
        this.$fired = $fired;
        this.$h = $h;
        this.$holdRunnable = $holdRunnable;
        this.this$0 = $receiver;
        this.$anim = $anim;
        this.$touchSlop = $touchSlop;
        this.$s = $s;
        this.$bar = $bar;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Ref.FloatRef $downX = this.$downX;
        Intrinsics.checkNotNullParameter($downX, "$downX");
        Ref.FloatRef $downY = this.$downY;
        Intrinsics.checkNotNullParameter($downY, "$downY");
        Ref.LongRef $downAt = this.$downAt;
        Intrinsics.checkNotNullParameter($downAt, "$downAt");
        Ref.BooleanRef $fired = this.$fired;
        Intrinsics.checkNotNullParameter($fired, "$fired");
        Handler handler = this.$h;
        Intrinsics.checkNotNullParameter(handler, "$h");
        Runnable runnable = this.$holdRunnable;
        Intrinsics.checkNotNullParameter(runnable, "$holdRunnable");
        ServerListPanel panel = this.this$0;
        Intrinsics.checkNotNullParameter(panel, "this$0");
        Ref.ObjectRef $anim = this.$anim;
        Intrinsics.checkNotNullParameter($anim, "$anim");
        Server $s = this.$s;
        Intrinsics.checkNotNullParameter($s, "$s");
        View $bar = this.$bar;
        Intrinsics.checkNotNullParameter($bar, "$bar");
        // The masked actions are 0 DOWN, 1 UP, 2 MOVE and 3 CANCEL.
        int action = motionEvent.getActionMasked();
        boolean handled = false;
        switch (action) {
            case 0:
                $downX.element = motionEvent.getX();
                $downY.element = motionEvent.getY();
                $downAt.element = SystemClock.uptimeMillis();
                // The fired flag is reset on each press, so an earlier hold cannot suppress this
                // tap.
                $fired.element = false;
                handler.postDelayed(runnable, 2000L);
                ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
                // The bar animation lasts as long as the hold delay, so the bar is full when the
                // hold task runs.
                anim.setDuration(2000L);
                anim.setInterpolator(new LinearInterpolator());
                anim.addUpdateListener(new AnimationUpdater($bar, 2));
                $anim.element = anim;
                anim.start();
                view.setPressed(true);
                handled = true;
                break;
            case 1:
                handler.removeCallbacks(runnable);
                ServerListPanel.resetAnimator($anim, $bar);
                view.setPressed(false);
                long held = SystemClock.uptimeMillis() - $downAt.element;
                // A release counts as a tap only if the hold task has not fired and the press was
                // shorter than the 2000 ms delay.
                if (!$fired.element && held < 2000) {
                    if (!panel.selectedIds.isEmpty()) {
                        panel.toggleSelection($s);
                    } else {
                        panel.activity.selectServer($s);
                    }
                }
                handled = true;
                break;
            case 2:
                // Movement beyond the touch slop on either axis cancels the hold and clears the
                // progress bar.
                boolean moved = Math.abs(motionEvent.getX() - $downX.element) > ((float) this.$touchSlop) || Math.abs(motionEvent.getY() - $downY.element) > ((float) this.$touchSlop);
                if (moved) {
                    handler.removeCallbacks(runnable);
                    ServerListPanel.resetAnimator($anim, $bar);
                    view.setPressed(false);
                    handled = true;
                    break;
                } else {
                    handled = true;
                    break;
                }
            // A cancelled gesture stops the hold without selecting anything.
            case 3:
                handler.removeCallbacks(runnable);
                ServerListPanel.resetAnimator($anim, $bar);
                view.setPressed(false);
                handled = true;
                break;
        }
        // These four actions return true, so the view keeps receiving the rest of the gesture.
        return handled;
    }
}
