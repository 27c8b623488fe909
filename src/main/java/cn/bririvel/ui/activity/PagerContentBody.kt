package cn.bririvel.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import cn.bririvel.ui.viewmodel.ChallengeListViewModel
import com.jh352160.basic.view.refreshlayout.CustomSwipeRefresh

@Composable
fun BoxScope.PagerContentBody(activity: ChallengeListActivity, viewModel: ChallengeListViewModel) {
    val pageHelper = viewModel.pageListHelper
    val listState = viewModel.lazyListState

    CustomSwipeRefresh(
        helper = pageHelper,
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFF7F7F7)),
        listState = listState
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

    // Drawn after the refresh list in the same BoxScope so it sits on top.
    activity.AddBtn(this, viewModel.lazyListState)
}
