package cn.bririvel.ui.composable

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import cn.bririvel.ui.viewmodel.MainHomeViewModel

internal class MainHomeActivityListContent(
    private val viewModel: MainHomeViewModel,

    ) : (LazyListScope) -> Unit {
    /**
     * The four sections always come first, before any activity rows.
     */
    override fun invoke(scope: LazyListScope) {
        scope.item { CultureWallItem(viewModel) };
        scope.item { HomeNoticeItem(viewModel) };
        scope.item { HomeBannerItem(viewModel) };
        scope.item { HomeRankItem(viewModel) };
        // EmptyActivityLayout shows only when activityList itself is empty. A non-empty list whose
        // groups are all filtered out or have null acts adds no rows and no EmptyActivityLayout.
        if (viewModel.activityList.isEmpty())
            scope.item(content = `ComposableSingletons$MainHomeKt`.lambda_1);
        else {
            viewModel.activityList.forEachIndexed { itemIndex, bean ->
                // Activities with the "privacy" join mode are not listed on the home page
                val items = bean.acts?.filter {
                    it.joinMode !="privacy"
                } ?: emptyList()
                // Each group adds its own run of rows, so row order follows activityList, then
                // acts.
                scope.itemsIndexed(items) { index, item ->
                    HomeActivityListItem(items, bean, itemIndex, index, viewModel)
                }

            }
        };
    }
}
