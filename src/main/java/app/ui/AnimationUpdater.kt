/*
 * Applies each animation frame's float value to the target view. The kind given at construction
 * selects which properties change and which view subclass the target is cast to, so one listener
 * class serves four different animations.
 */
package app.ui

import android.animation.ValueAnimator
import android.view.View
import android.widget.FrameLayout

class AnimationUpdater(
    private val target: View,
    private val kind: Int
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (kind) {
            0 -> {
                val frame = target as FrameLayout
                val value = animator.animatedValue as Float
                frame.scaleX = value
                frame.scaleY = value
                // Alpha follows scale in a straight line: a value of 0 gives 0.72 and a value of 1
                // gives 1.0.
                frame.alpha = 0.72f + value * 0.28f
            }
            1 -> {
                val indicator = target as AnimatedView
                // One full animation run sweeps the phase through a whole turn; a value of 0.5
                // gives π.
                indicator.phase = (animator.animatedValue as Float) * 2f * Math.PI.toFloat()
                indicator.invalidate()
            }
            2 -> {
                target.pivotX = target.width.toFloat()
                target.alpha = 1f
                target.scaleX = animator.animatedValue as Float
            }
            else -> {
                val toggle = target as ToggleSwitchView
                toggle.progress = animator.animatedValue as Float
                toggle.invalidate()
            }
        }
    }
}
