/*
 * Shows one activity from a category: it looks up items[index] and passes that item, along with
 * category, categoryIndex and index, to HomeActivityItem.
 */
package cn.bririvel.ui.composable

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.bririvel.bean.HomeActivityListB
import cn.bririvel.ui.viewmodel.MainHomeViewModel

/** 首页活动列表中某分类下的单个活动项。 */
@Composable
fun LazyItemScope.HomeActivityListItem(
    items: List<HomeActivityListB.ActivityListItemB>,
    category: HomeActivityListB,
    categoryIndex: Int,
    index: Int,
    viewModel: MainHomeViewModel,
) {
    // index must lie within items, or this lookup throws.
    HomeActivityItem(category, categoryIndex, items[index], index, viewModel)
}
