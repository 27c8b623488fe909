/*
 * Maps a list index state to the activity's tab selection: index 0 selects tab 0, and any other
 * index, such as 3, selects tab 1.
 */
package cn.bririvel.ui.healthplan

import androidx.compose.runtime.State

class TabLayoutIndexSync(
    private val lazyColumnIndex: State<Int>,
    private val activity: HealthPlanActivity
) {
    suspend operator fun invoke() {
        if (lazyColumnIndex.value == 0) {
            activity.tabIndex.value = 0
        } else {
            activity.tabIndex.value = 1
        }
    }
}
