/*
 * Moves an AnimatedView's level, amplitude, wave color and wave alpha from their start values
 * toward the targets on each animator frame, then asks the view to redraw.
 */
package app.ui

import android.animation.ValueAnimator

/**
 * targets holds end values by index: 0 level, 1 amplitude, 2 wave alpha. Only amplitude goes through
 * dp.
 */
class ViewAnimationUpdater(
    private val view: AnimatedView,
    private val startLevel: Float,
    private val targets: FloatArray,
    private val startAmplitude: Float,
    private val startColor: Int,
    private val endColor: Int,
    private val startAlpha: Float
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The cast requires a float animator, and t is the fraction used for every property below.
        val t = animator.animatedValue as Float
        // Linear interpolation: for example, startLevel 0.2, target 0.8 and t 0.5 give 0.2 + 0.6 ×
        // 0.5 = 0.5.
        view.level = startLevel + (targets[0] - startLevel) * t
        // Only the target goes through dp, so startAmplitude must already be in the view's
        // converted units.
        view.amplitude = startAmplitude + (view.dp(targets[1]) - startAmplitude) * t
        view.waveColor = view.colorEvaluator.evaluate(t, startColor, endColor) as Int
        view.waveAlpha = startAlpha + (targets[2] - startAlpha) * t
        view.invalidate()
    }
}
