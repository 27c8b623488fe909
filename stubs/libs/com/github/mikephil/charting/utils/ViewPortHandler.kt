// Stand-in for the chart library's ViewPortHandler (the chart's zoom/drag matrix); called members only.
package com.github.mikephil.charting.utils

import android.graphics.Matrix

/** Holds the user's zoom and drag as a matrix applied to the chart's content (X axis only here). */
class ViewPortHandler {
    /** Scale and translation applied to the plotted content; callers may post scales to it. */
    val matrixTouch: Matrix = Matrix()

    /** Current horizontal zoom factor (1 = no zoom). */
    val scaleX: Float
        get() = FloatArray(9).also { matrixTouch.getValues(it) }[Matrix.MSCALE_X]

    /** Current horizontal translation in pixels. */
    val transX: Float
        get() = FloatArray(9).also { matrixTouch.getValues(it) }[Matrix.MTRANS_X]

    /** Moves the content by [dx], kept so that the zoomed content still covers [contentWidth]. */
    fun dragBy(dx: Float, contentWidth: Float) {
        val minTrans = contentWidth - contentWidth * scaleX.coerceAtLeast(1f)
        val target = (transX + dx).coerceIn(minTrans.coerceAtMost(0f), 0f)
        matrixTouch.postTranslate(target - transX, 0f)
    }

    /** Maps an unzoomed x (relative to the content's left edge) to its zoomed position. */
    fun mapX(x: Float): Float = x * scaleX + transX
}
