/*
 * Renders the activity's HealthPlanDesc composable as one lazy list item, with the activity as
 * receiver.
 */
package cn.bririvel.ui.healthplan

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class LayoutItemDesc(private val activity: HealthPlanActivity) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(activity) { HealthPlanDesc() }
    }
}
