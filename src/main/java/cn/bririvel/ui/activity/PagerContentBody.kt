package cn.bririvel.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import cn.bririvel.ui.viewmodel.ChallengeListViewModel
import com.jh352160.basic.view.refreshlayout.CustomSwipeRefresh

@Composable
fun BoxScope.PagerContentBody(activity: ChallengeListActivity, viewModel: ChallengeListViewModel) {
    val pageHelper = viewModel.pageListHelper
    val listState = viewModel.lazyListState

    CustomSwipeRefresh(
        pageListHelper = pageHelper,
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF7F7F7)),
        state = listState
    ) {
        // The header takes the first lazy slot, ahead of every list entry.
        item {
            ChallengeHeadView()
        }
        // index counts from 0 within dataList and ignores the header slot.
        itemsIndexed(viewModel.dataList) { index, item ->
            activity.ListItem(item, index)
        }
    }

    // Drawn after the refresh list in the same BoxScope so it sits on top; only the "mine" tab
    // offers the create button.
    if (viewModel.isMine) with(activity) { AddBtn(viewModel.lazyListState) }
}

/**
 * The list rows pad only their sides and bottom, so this header gives the first row its top gap
 * below the tabs.
 */
@Composable
private fun ChallengeHeadView() {
    Spacer(Modifier.fillMaxWidth().height(16.dp))
}
