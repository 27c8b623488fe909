/*
 * Tab click handler that launches a coroutine in the given scope, which animates the activity's
 * lazyState to this tab's item index.
 */
package cn.bririvel.ui.healthplan

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TabItemClick(
    private val scope: CoroutineScope,
    private val activity: HealthPlanActivity,
    private val index: Int
) {
    operator fun invoke() {
        scope.launch {
            activity.lazyState.animateScrollToItem(index = index)
        }
    }
}
