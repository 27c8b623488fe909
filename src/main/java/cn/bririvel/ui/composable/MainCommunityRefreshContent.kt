/*
 * Lays out the community page as a swipe-to-refresh lazy list: a hot-topic row, a tab bar that
 * sticks while scrolling, one row per data entry and a final item. The view model's page-list
 * helper, the list state and the caller's scope drive refreshing.
 */
package cn.bririvel.ui.composable

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.bririvel.ui.viewmodel.MainCommunityViewModel
import com.jh352160.basic.view.refreshlayout.CustomSwipeRefresh
import kotlinx.coroutines.CoroutineScope

/**
 * Needed because stickyHeader is an experimental foundation API.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun MainCommunityRefreshContent(
    viewModel: MainCommunityViewModel,
    state: LazyListState,
    scope: CoroutineScope,
) {
    CustomSwipeRefresh(
        viewModel.pageListHelper,
        modifier =
            Modifier
                .padding(horizontal = 20.dp),
        state = state,
        onRefresh = RefreshMainCommunityAction(scope, viewModel),
    ) {
        item {
            HotTopicItem(viewModel)
        }

        stickyHeader {
            MainCommunityStickyTab(viewModel)
        }

        items(viewModel.dataList) { item ->
            ListItem(item, viewModel)
        }

        // Comes after the data rows, so it stays last.
        item(content = `ComposableSingletons$MainCommunityKt`.lambda_1)
    }
}
