/*
 * Drag callback that consumes each change and sums drag amounts into a FloatRef shared with
 * SwipeReleaseAction, which reads and resets it on release.
 */
package cn.bririvel.ui.activity

import android.util.Log
import androidx.compose.ui.input.pointer.PointerInputChange
import kotlin.jvm.internal.Ref

internal class SwipeDragAction(
    private val diffX: Ref.FloatRef
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        // Accumulate the drag amount
        change.consume()
        diffX.element += dragAmount
        Log.d("diffX", diffX.element.toString())
    }

}
