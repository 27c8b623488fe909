/*
 * Lazy-list item that renders the hot topic section from the shared view model.
 */
package cn.bririvel.ui.composable

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import cn.bririvel.ui.viewmodel.MainCommunityViewModel

/**
 * 热门话题列表项。
 */
@Composable
internal fun LazyItemScope.HotTopicItem(viewModel: MainCommunityViewModel) {
    HotTopic(viewModel)
}
