/*
 * Supplies the body of the rank screen: a horizontal pager whose page count equals the tab list
 * size, with each page drawn by ChallengeRankPageContent for the same activity. The pager state
 * comes from the caller, so whatever else holds that state can read or move the current page. With
 * an empty tab list the count is 0 and no page is composed.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerScope
import com.google.accompanist.pager.PagerState

/** 排行榜横向分页容器，页数与标签数一致。 */
internal class ChallengeRankLayoutContent(
    private val tabList: ArrayList<String>,
    private val pagerState: PagerState,
    private val activity: ChallengeRankActivity
) : kotlin.jvm.functions.Function2<Composer, Int, Unit> {
    override fun invoke(
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // The whole pager is skipped only when the caller's flags say nothing changed and the
        // composer allows skipping; otherwise the pager is called again with the current tab count
        // and state.
        if ((`$changed` and 11) == 2 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-450471062, `$changed`, -1, "cn.bririvel.ui.activity.ChallengeRankActivity.Layout.<anonymous>.<anonymous> (ChallengeRankActivity.kt:115)")
            }

            @Suppress("UNCHECKED_CAST")
            HorizontalPager(
                count = tabList.size,
                state = pagerState,
                content = composableLambda(`$composer`, 1222092463, true, ChallengeRankPageContent(activity))
                    as kotlin.jvm.functions.Function4<PagerScope, Int, Composer, Int, Unit>,
                composer = `$composer`,
                changed = 0,
                changed1 = 6
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
