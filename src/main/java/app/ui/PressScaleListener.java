package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

// Shrinks the view while pressed and springs it back on release or cancel.
public final class PressScaleListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ViewPropertyAnimator animator;
        BaseInterpolator interpolator;
        int actionMasked = motionEvent.getActionMasked();
        // A cancelled press, like a release, returns the view to full size.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            animator = view.animate().scaleX(0.88f).scaleY(0.88f).setDuration(70L);
            interpolator = new DecelerateInterpolator();
        } else {
            if (actionMasked != MotionEvent.ACTION_UP && actionMasked != MotionEvent.ACTION_CANCEL) {
                // Moves and other actions leave the scale as it is.
                return false;
            }
            animator = view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200L);
            // A tension of 2.6 carries the scale briefly past 1.0 before it settles.
            interpolator = new OvershootInterpolator(2.6f);
        }
        animator.setInterpolator(interpolator).start();
        // This always returns false, so the view's own click and long-click handling still gets
        // the events.
        return false;
    }
}
