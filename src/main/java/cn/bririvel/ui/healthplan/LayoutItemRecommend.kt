/*
 * Renders the activity's HealthPlanRecommend composable as one lazy list item, calling it with the
 * activity as receiver.
 */
package cn.bririvel.ui.healthplan

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class LayoutItemRecommend(private val activity: HealthPlanActivity) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(activity) { HealthPlanRecommend() }
    }
}
