/*
 * Fills a lazy list with four fixed leading items, then one row per view model health plan entry
 * that has plans.
 */
package cn.bririvel.ui.composable

import androidx.compose.foundation.lazy.LazyListScope
import cn.bririvel.bean.HealthPlanListB
import cn.bririvel.ui.viewmodel.MainDiscoveryViewModel

internal class MainDiscoveryListContent(
    private val viewModel: MainDiscoveryViewModel,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        scope.item { TopSearch(viewModel) }
        scope.item { HealthService(viewModel) }
        scope.item { ToolList(viewModel) }
        scope.item(content = `ComposableSingletons$MainDiscoveryKt`.lambda_1)
        // Entries with null or empty plans are dropped, so the row indexes below point into this
        // filtered copy.
        val items = viewModel.healthPlanList.filter { !it.plans.isNullOrEmpty() }
        scope.items(
            items.size,
            contentType = { null },
            itemContent = { HealthPlanItem(items[it]) },
        )
    }
}
