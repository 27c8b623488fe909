/*
 * Calls toNextItem on the activity only once the shared progress animatable has reached exactly
 * 1f.
 */
package cn.bririvel.ui.activity

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun advanceWhenComplete(
    progress: Animatable<Float, AnimationVector1D>,
    activity: HealthColumnContentActivity
) {
    // When animation completes, trigger next action
    if (progress.value == 1f) {
        activity.toNextItem()
    }
}
