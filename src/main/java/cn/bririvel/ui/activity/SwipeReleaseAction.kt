/*
 * Turns the drag total from SwipeDragAction into navigation on release: more than 20 px right
 * shows the previous item, left the next, and the total always resets.
 */
package cn.bririvel.ui.activity

import kotlin.jvm.internal.Ref
import kotlin.math.abs

internal class SwipeReleaseAction(private val diffX: Ref.FloatRef, private val activity: HealthColumnContentActivity): () -> Unit {

    fun handleSwipeEnd() {
        // For example, -35 goes next, while 20 or -20 does nothing.
        if (abs(diffX.element) > 20f) {
            if (diffX.element > 0) {
                // Swiped right
                activity.toPreItem()
            } else {
                // Swiped left
                activity.toNextItem()
            }
        }
        // Reset the drag amount
        diffX.element = 0f
    }

    override fun invoke() {
        handleSwipeEnd()
    }
}
