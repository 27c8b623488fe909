/*
 * Layout callback that records one tab's bounds, relative to its parent, into a shared snapshot
 * list at the tab's index.
 */
package cn.bririvel.ui.healthplan

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInParent

class TabItemPositionCallback(
    private val tabPosition: SnapshotStateList<Rect?>,
    private val index: Int
) {
    operator fun invoke(
         it: LayoutCoordinates
    ) {
        val rect = it.boundsInParent()
        // The list must already have a slot at index, otherwise set throws
        // IndexOutOfBoundsException.
        tabPosition[index] = rect
    }
}
