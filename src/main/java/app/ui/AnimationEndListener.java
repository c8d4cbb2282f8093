/*
 * Animator end callback that branches on kind, and only kind 0 acts. It casts the view to
 * AnimatedView; if the mode is still off when the transition ends, it cancels and drops the pulse
 * loop, resets phase to 0 and redraws.
 */
package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * Kind 0 watches an AnimatedView's mode transition.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {

    // 0: mode fade-out of an AnimatedView
    public final int kind;

    public final View view;

    public AnimationEndListener(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.kind) {
            case 0:
                AnimatedView animatedView = (AnimatedView) this.view;
                // This check matters because Android also calls onAnimationEnd on cancel. When
                // setMode replaces an off transition with busy or on, mode has already changed, so
                // the pulse survives.
                if ("off".equals(animatedView.getMode())) {
                    ValueAnimator pulseAnimator = animatedView.pulseAnimator;
                    if (pulseAnimator != null) {
                        pulseAnimator.cancel();
                    }
                    animatedView.pulseAnimator = null;
                    animatedView.phase = 0.0f;
                    animatedView.invalidate();
                    break;
                }
                break;
        }
    }
}
