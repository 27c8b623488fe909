/*
 * Handles a click on a tab: clicking the already selected tab only runs the optional repeat
 * callback, while clicking any other tab hides the city selector and animates the pager to that
 * tab's page.
 */
package cn.bririvel.ui.activity

import com.google.accompanist.pager.PagerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TabItemClick(
    private val isSelect: Boolean,
    private val onRepeatClick: (() -> Unit)?,
    private val activity: OfflineActivityListActivity,
    private val scope:CoroutineScope,
    private val pagerState:PagerState,
    private val index:Int

): () -> Unit {
    override fun invoke() {
        if (isSelect) {
            this.onRepeatClick?.invoke()
        } else {
            activity.showCitySelector.value = false
                // animateScrollToPage is a suspend call, so it runs in a coroutine launched from
                // the given scope.
                scope.launch {
                    pagerState.animateScrollToPage(index)
                }
        }
    }
}
