/*
 * Wires pull-to-refresh and paged loading around a LazyColumn. The generic overload reads refresh
 * and load-more state from a PageListHelper and forwards it to the stateless overload. That
 * overload wraps the list in accompanist SwipeRefresh and adds a drag indicator item before the
 * header and a footer item after the content. The footer watches the shared LazyListState and
 * calls onLoadMore when the last item becomes visible while its state is IDLE. The indicator reads
 * SwipeRefreshState to size and spin itself.
 */
package com.jh352160.basic.view.refreshlayout

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.jh352160.basic.R
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.util.PageListHelper
import kotlinx.coroutines.launch

/**
 * Callbacks given by the caller replace the helper requests entirely; when they are null, the
 * lambdas below launch a request on the composition's coroutine scope instead. Because both
 * lambdas handed on are never null, this overload always shows the indicator item and the footer.
 */
@Composable
fun <T> CustomSwipeRefresh(
    pageListHelper: PageListHelper<T>,
    backgroundColor: Color = Color.Transparent,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    onRefresh: (() -> Unit)? = null,
    onLoadMore: (() -> Unit)? = null,
    preHeader: (LazyListScope.() -> Unit)? = null,
    header: (LazyListScope.() -> Unit)? = null,
    content: (LazyListScope.() -> Unit)? = null,
) {
    val scope = rememberCoroutineScope()
    CustomSwipeRefresh(
        isRefreshing = pageListHelper.isRefreshing.value,
        backgroundColor = backgroundColor,
        modifier = modifier,
        onRefresh = {
            if (onRefresh != null) {
                onRefresh();
            } else {
                scope.launch { pageListHelper.request(isRefresh = true, isPullRefresh = false) }
            }
        },
        loadMoreState = pageListHelper.loadMoreState.value,
        state = state,
        onLoadMore = {
            if (onLoadMore != null) {
                onLoadMore();
            } else {
                scope.launch { pageListHelper.request(isRefresh = false) }
            }
        },
        preHeader=preHeader,
        header=header,
        content=content
    )


}

@Composable
fun CustomSwipeRefresh(
    isRefreshing: Boolean? = null,
    backgroundColor: Color = Color.Transparent,
    modifier: Modifier = Modifier,
    onRefresh: (() -> Unit)? = null,
    loadMoreState: LoadMoreState = LoadMoreState.HIDE,
    state: LazyListState = rememberLazyListState(),
    onLoadMore: (() -> Unit)? = null,
    preHeader: (LazyListScope.() -> Unit)? = null,
    header: (LazyListScope.() -> Unit)? = null,
    content: (LazyListScope.() -> Unit)? = null,
) {
    // A null isRefreshing is passed as false.
    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing ?: false)
    // The same distance is SwipeRefresh's trigger distance and the indicator's full height, so the
    // indicator reaches full size exactly where releasing starts a refresh.
    val refreshDistance = 40.dp
    SwipeRefresh(
        swipeRefreshState,
        onRefresh ?: {},
        modifier = modifier,
        refreshTriggerDistance = refreshDistance
    ) {
        val isCurrentlyFetchingNewData = state.isScrollInProgress
        LazyColumn(modifier = Modifier.fillMaxSize().background(backgroundColor), state = state) {

            if (preHeader != null) {
                preHeader()
            }
            // Without a refresh callback SwipeRefresh still receives an empty lambda, but no
            // indicator item is added.
            if (onRefresh != null) {
                item {
                    CustomIndicator(
                        state = swipeRefreshState,
                        triggerDistance = refreshDistance,
                    )
                }
            }
            if (header != null) {
                header()
            }
            if (content != null) {
                content()
            }
            // The footer is the last item, which is what isScrolledToEnd checks for.
            if (onLoadMore!=null){
                item {
                    LoadMoreFooter(state, loadMoreState, onLoadMore)
                }
            }

        }
    }
}

@Composable
private fun CustomIndicator(state: SwipeRefreshState, triggerDistance: Dp) {
    val offset = state.indicatorOffset
    // Trigger distance in pixels; for example, 40.dp at density 2.5 gives 100px, the cap for
    // target during a drag.
    val swipeDistance = with(LocalDensity.current) { triggerDistance.toPx() }
    var target by remember { mutableStateOf(0f) }
    // Only offsets inside 0..swipeDistance during a drag are copied. Dragging past the threshold
    // leaves target at the last in-range value, so the box stops growing.
    if (state.isSwipeInProgress && offset in 0f..swipeDistance) target = offset

    // Restarts whenever a drag ends or the refresh flag flips. After a release it animates target
    // to the full distance if refreshing, otherwise back to 0. When refreshing later ends, it
    // collapses to 0.
    LaunchedEffect(
        key1 = state.isSwipeInProgress,
        key2 = state.isRefreshing
    ) {
        if (!state.isSwipeInProgress) {
            animate(
                initialValue = target,
                if (state.isRefreshing) swipeDistance else 0f
            ) { value, _ ->
                target = value
            }
        }
    }

    // A target of 0 draws nothing, so the item takes no space when idle.
    if (target > 0) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(with(LocalDensity.current) { target.toDp() })
        ) {
            // While refreshing, the icon turns 360 degrees every 1000 ms at constant speed;
            // otherwise it stays at 0 degrees.
            val currentDegree by if (state.isRefreshing) {
                val transition = rememberInfiniteTransition()
                transition.animateFloat(
                    0f,
                    360f,
                    infiniteRepeatable(
                        animation = tween(1000, easing = LinearEasing)
                    )
                )
            } else {
                remember { mutableStateOf(0f) }
            }
            Image(
                painter = painterResource(id = R.drawable.base_loading_circle),
                contentDescription = "",
                modifier = Modifier
                    .size(20.dp)
                    .rotate(currentDegree)
                    .align(Alignment.Center)

            )
        }
    }
}


/**
 * Shows the load-more status and triggers onLoadMore. The caller passes the same LazyListState
 * that drives the LazyColumn.
 */
@Composable
fun LoadMoreFooter(lazyState: LazyListState, loadMoreState: LoadMoreState, onLoadMore: () -> Unit) {
    // 监听 LazyColumn 滚动到底部逻辑
    val endOfListReached by remember {
        // derivedStateOf re-reads the layout info on each layout change but notifies readers only
        // when the boolean changes.
        derivedStateOf {
            lazyState.isScrolledToEnd()
        }
    }
    // The effect runs when the footer first composes and again each time the end flag changes in
    // either direction. It checks only loadMoreState as captured when the effect started, so
    // moving the state away from IDLE is what stops repeat calls.
    LaunchedEffect(endOfListReached) {
        if (loadMoreState == LoadMoreState.IDLE) {
            onLoadMore()
        }
    }
    // 加载更多状态 UI
    when (loadMoreState) {
        // An empty text keeps the 40.dp footer height while idle.
        LoadMoreState.IDLE -> {
            Box(
                modifier = Modifier.height(40.dp).fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "",
                    color = Color(0xFF666666),
                    fontSize = 12.sp
                )
            }
        }

        LoadMoreState.LOADING -> {
            Box(
                modifier = Modifier.height(40.dp).fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = getLocalStr("refresh_layout_footer_loading"),
                    color = Color(0xFF666666),
                    fontSize = 12.sp
                )
            }
        }

        LoadMoreState.NO_MORE -> {
            Box(
                modifier = Modifier.height(40.dp).fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = getLocalStr("refresh_layout_footer_no_more"),
                    color = Color(0xFF666666),
                    fontSize = 12.sp
                )
            }
        }
        // HIDE draws nothing, leaving the footer item with no height.
        LoadMoreState.HIDE->{

        }
    }
}

/**
 * Returns false when nothing is laid out. With 25 items, the list counts as at its end once index
 * 24 is visible.
 */
private fun LazyListState.isScrolledToEnd(): Boolean {
    val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull() ?: return false
    return lastVisibleItem.index == layoutInfo.totalItemsCount - 1
}
