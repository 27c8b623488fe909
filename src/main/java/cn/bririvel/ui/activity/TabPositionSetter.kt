/*
 * Layout callback that records a tab's bounds, relative to its parent, in the shared list at that
 * tab's index.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInParent

internal class TabPositionSetter(private val tabPosition: SnapshotStateList<Rect>, private val index:Int): (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        // The list must already hold an entry at index, because assignment replaces an element and
        // does not grow the list.
        tabPosition[index] = coordinates.boundsInParent()
    }
}
