/*
 * Turns a press on a server row into either a tap or a two-second hold. On press it records the
 * position and time, schedules the hold task on the handler after 2000 ms and starts a matching
 * 2000 ms animation for the progress bar. Release, a move past the touch slop, or a cancel each
 * remove the pending task and pass the animator holder and bar to ServerListPanel.resetAnimator.
 * The Ref holders are shared with whoever built this listener, so values written here, including
 * the fired flag read on release, are the same objects that code sees.
 */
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

public final class HoldTouchListener implements View.OnTouchListener {
    /**
     * Press position, kept so later move events can be measured against it.
     */
    public final Ref.FloatRef downX;
    public final Ref.FloatRef downY;
    /**
     * Uptime in milliseconds at press; release subtracts it to get the hold length.
     */
    public final Ref.LongRef downAt;
    /**
     * Cleared on each press; if it is true by release, the tap action is skipped.
     */
    public final Ref.BooleanRef fired;
    public final Handler handler;
    public final Runnable holdTask;
    public final ServerListPanel panel;
    /**
     * Holds the animator started on the last press so the reset helper can reach it.
     */
    public final Ref.ObjectRef animatorRef;
    public final int touchSlop;
    public final Server server;
    public final View progressBar;

    public HoldTouchListener(Ref.FloatRef downX, Ref.FloatRef downY, Ref.LongRef downAt, Ref.BooleanRef fired, Handler handler, CardFireTask holdTask, ServerListPanel panel, Ref.ObjectRef animatorRef, int touchSlop, Server server, View progressBar) {
        this.downX = downX;
        this.downY = downY;
        this.downAt = downAt;
        this.fired = fired;
        this.handler = handler;
        this.holdTask = holdTask;
        this.panel = panel;
        this.animatorRef = animatorRef;
        this.touchSlop = touchSlop;
        this.server = server;
        this.progressBar = progressBar;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Ref.FloatRef downX = this.downX;
        Intrinsics.checkNotNullParameter(downX, "$downX");
        Ref.FloatRef downY = this.downY;
        Intrinsics.checkNotNullParameter(downY, "$downY");
        Ref.LongRef downAt = this.downAt;
        Intrinsics.checkNotNullParameter(downAt, "$downAt");
        Ref.BooleanRef fired = this.fired;
        Intrinsics.checkNotNullParameter(fired, "$fired");
        Handler handler = this.handler;
        Intrinsics.checkNotNullParameter(handler, "$h");
        Runnable holdTask = this.holdTask;
        Intrinsics.checkNotNullParameter(holdTask, "$holdRunnable");
        ServerListPanel panel = this.panel;
        Intrinsics.checkNotNullParameter(panel, "this$0");
        Ref.ObjectRef animatorRef = this.animatorRef;
        Intrinsics.checkNotNullParameter(animatorRef, "$anim");
        Server server = this.server;
        Intrinsics.checkNotNullParameter(server, "$s");
        View progressBar = this.progressBar;
        Intrinsics.checkNotNullParameter(progressBar, "$bar");
        // The masked action drops pointer index bits; actions not listed leave handled false.
        int action = motionEvent.getActionMasked();
        boolean handled = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX.element = motionEvent.getX();
                downY.element = motionEvent.getY();
                downAt.element = SystemClock.uptimeMillis();
                fired.element = false;
                // The delay and the animation duration are both 2000 ms, so the bar fills as the
                // hold task comes due.
                handler.postDelayed(holdTask, 2000L);
                ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
                anim.setDuration(2000L);
                anim.setInterpolator(new LinearInterpolator());
                anim.addUpdateListener(new AnimationUpdater(progressBar, 2));
                animatorRef.element = anim;
                anim.start();
                view.setPressed(true);
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(holdTask);
                ServerListPanel.resetAnimator(animatorRef, progressBar);
                view.setPressed(false);
                long held = SystemClock.uptimeMillis() - downAt.element;
                // A tap counts only if fired is false and under 2000 ms passed: press at 10000 and
                // release at 11500 gives 1500 and acts, while 12100 gives 2100 and does nothing.
                if (!fired.element && held < 2000) {
                    // While any row is selected, a tap toggles this server in the selection
                    // instead of choosing it.
                    if (!panel.selectedIds.isEmpty()) {
                        panel.toggleSelection(server);
                    } else {
                        panel.activity.selectServer(server);
                    }
                }
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Drift past touchSlop pixels on either axis counts as a drag: with slop 16,
                // moving x by 20 cancels the hold, while smaller jitter keeps it pending.
                boolean moved = Math.abs(motionEvent.getX() - downX.element) > touchSlop || Math.abs(motionEvent.getY() - downY.element) > touchSlop;
                if (moved) {
                    handler.removeCallbacks(holdTask);
                    ServerListPanel.resetAnimator(animatorRef, progressBar);
                    view.setPressed(false);
                    handled = true;
                    break;
                } else {
                    handled = true;
                    break;
                }
            case MotionEvent.ACTION_CANCEL:
                // Without this cleanup, a gesture taken over by a parent would still run the hold
                // task later.
                handler.removeCallbacks(holdTask);
                ServerListPanel.resetAnimator(animatorRef, progressBar);
                view.setPressed(false);
                handled = true;
                break;
        }
        return handled;
    }
}
