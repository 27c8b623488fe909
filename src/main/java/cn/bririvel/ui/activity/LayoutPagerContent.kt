/*
 * Shows a horizontal pager with two pages, driven by the given PagerState, and hands each page
 * index to the activity's PagerContent.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.Composable
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState

/**
 * @Description 两页的横向分页容器，每页显示 PagerContent
 */
internal class LayoutPagerContent(
    private val pagerState: PagerState,
    private val activity: OfflineActivityListActivity
) {
    @OptIn(ExperimentalPagerApi::class)
    @Composable
    operator fun invoke() {
        // The count is fixed at 2, so PagerContent only ever receives page 0 or page 1.
        HorizontalPager(
            count = 2,
            state = pagerState,
        ) { page ->
            // 直接调用原有的 Pager 内容逻辑
            activity.PagerContent(page)
        }
    }
}
