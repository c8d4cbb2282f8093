package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 0 watches an AnimatedView's mode transition. Any other kind watches an
 * ActionBarOverlayLayout animator.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {

    // 0: mode fade-out of an AnimatedView, otherwise the top animator of an ActionBarOverlayLayout
    public final int kind;

    public final View view;

    public AnimationEndListener(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // On the layout path, cancel and end clear the same two fields, so the layout is left in
        // one state however the animator stops.
        switch (this.kind) {
            case 1:
                ActionBarOverlayLayout actionBarOverlayLayout = (ActionBarOverlayLayout) this.view;
                actionBarOverlayLayout.e0 = null;
                actionBarOverlayLayout.R = false;
                break;
            default:
                super.onAnimationCancel(animation);
                break;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0:
                AnimatedView animatedView = (AnimatedView) this.view;
                // Cancelling an animator also calls onAnimationEnd, so the mode is checked again.
                // If setMode moved away from "off" meanwhile, the pulse keeps running.
                if (Intrinsics.areEqual(animatedView.getMode(), "off")) {
                    ValueAnimator valueAnimator = animatedView.pulseAnimator;
                    if (valueAnimator != null) {
                        valueAnimator.cancel();
                    }
                    animatedView.pulseAnimator = null;
                    animatedView.phase = 0.0f;
                    animatedView.invalidate();
                    break;
                }
                break;
            default:
                ActionBarOverlayLayout actionBarOverlayLayout = (ActionBarOverlayLayout) this.view;
                actionBarOverlayLayout.e0 = null;
                actionBarOverlayLayout.R = false;
                break;
        }
    }
}
