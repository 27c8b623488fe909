/*
 * Renders the content of one pager page inside a Box: a full-size, padded, spaced LazyColumn of
 * the view model's dataList, with each row drawn by the activity's ListItem, followed by the
 * activity's AddBtn. The list and the button are given the same lazyListState from the view model,
 * so the button can react to the list's scroll, and the scroll position outlives recomposition of
 * this composable.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.ExperimentalLifecycleComposeApi

import cn.bririvel.ui.viewmodel.OfflineActivityListViewModel

import com.google.accompanist.pager.ExperimentalPagerApi

@ExperimentalPagerApi
@ExperimentalComposeUiApi
@ExperimentalMaterialApi
@ExperimentalLifecycleComposeApi
@Composable
fun BoxScope.PagerContentBoxContent(
    viewModel: OfflineActivityListViewModel,
    activity: OfflineActivityListActivity
) {
    val dataList = viewModel.dataList
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xfff7f7f7)),
        state = viewModel.lazyListState,
        contentPadding = PaddingValues(vertical = 16.dp, horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // ListItem receives each row's position as well as the item itself.
        itemsIndexed(dataList) { index, item ->
            activity.ListItem(item, index)
        }
    }

    // Emitted after the LazyColumn so that, in the Box, it is drawn over the list; with(activity)
    // puts the activity in scope so its AddBtn can be called.
    with(activity) { AddBtn(viewModel.lazyListState) }
}
