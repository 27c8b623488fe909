/*
 * Lazy-list item that shows the top tab bar below the hot topics. It passes the view model's post
 * list type and new-notice state to TopTab.
 */
package cn.bririvel.ui.composable

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.bririvel.ui.viewmodel.MainCommunityViewModel
import cn.bririvel.ui.weight.TopTab

/**
 * 热门话题下方的置顶 Tab。
 */
@Composable
internal fun LazyItemScope.MainCommunityStickyTab(viewModel: MainCommunityViewModel) {
    TopTab(viewModel.postListType, viewModel.haveNewNotice)
}
