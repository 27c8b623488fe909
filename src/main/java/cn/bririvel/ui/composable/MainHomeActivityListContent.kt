package cn.bririvel.ui.composable

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import cn.bririvel.bean.HomeActivityListB
import cn.bririvel.ui.viewmodel.MainHomeViewModel

internal class MainHomeActivityListContent(
    private val viewModel: MainHomeViewModel,

    ) : LazyListScope.() -> Unit {
    /**
     * The four sections always come first, before any activity rows.
     */
    override fun invoke(scope: LazyListScope) {
        scope.item { MainHomeSection1(viewModel) };
        scope.item { MainHomeSection2(viewModel) };
        scope.item { MainHomeSection3(viewModel) };
        scope.item { MainHomeSection4(viewModel) };
        // AllActivity shows only when activityList itself is empty. A non-empty list whose groups
        // are all filtered out or have null acts adds no rows and no AllActivity.
        if (viewModel.activityList.isEmpty())
            scope.item { AllActivity() };
        else {
            viewModel.activityList.forEachIndexed { itemIndex, bean ->
                // Activities with the "privacy" join mode are not listed on the home page
                val items = bean.acts?.filter {
                    it.joinMode !="privacy"
                } ?: emptyList()
                // Each group adds its own run of rows, so row order follows activityList, then
                // acts.
                scope.itemsIndexed(items) { index, item ->
                    Common.onChangeTool(index = "f", tag = "10025", scene = "1") { openHome, _ ->
                        HomeSuccessfulItemBox(
                            item = item,
                            url = bean.img ?: "",
                            onClick = viewModel::doNavigate1,
                            activityState = bean.state?:0
                        )
                    }
                }

            }
        };
    }
}
