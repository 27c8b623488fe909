/*
 * A reusable check that reports whether the list has scrolled far enough for the header to pass
 * under the title bar.
 */
package cn.bririvel.ui.topic

import androidx.compose.foundation.lazy.LazyListState

class FoldTitleBarCheck(
    private val lazyState: LazyListState,
    private val activity: TopicDetailActivity
):()->Boolean{
     override fun invoke(): Boolean =
    lazyState.firstVisibleItemIndex != 0 || lazyState.firstVisibleItemScrollOffset >
            activity.listHeaderHeight - activity.titleBarHeight
}
