/*
 * Places CultureWall inside a lazy-list item and passes it the shared view model.
 */
package cn.bririvel.ui.composable

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.bririvel.ui.viewmodel.MainHomeViewModel

/** 首页列表中的文化墙项。 */
@Composable
fun LazyItemScope.CultureWallItem(viewModel: MainHomeViewModel) {
    CultureWall(viewModel)
}
