/*
 * Animates progress linearly to 1f over ten seconds unless an animation is already running.
 */
package cn.bririvel.ui.activity

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

suspend fun animateProgress(progress: Animatable<Float, AnimationVector1D>){
    // Only animate if not already running
    if (!progress.isRunning) {
        // From 0.5f the rest still takes the full 10000 ms, since the tween duration is fixed.
        progress.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = 10000, // 10 seconds
                easing = LinearEasing,
            ),
        )
    }
}
