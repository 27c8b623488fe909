/*
 * Chooses which rank composable of the activity fills a pager page: index 0 shows the energy rank,
 * 1 the completion rank, 2 the user's own data, and any other index an empty group. Each branch
 * sits in its own replaceable group with a distinct key, so a different page index gets different
 * content instead of reusing another page's slots.
 */
package cn.bririvel.ui.activity

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.google.accompanist.pager.PagerScope

/** 排行榜分页内容：第 0 页能量榜，第 1 页完成榜，第 2 页我的数据。 */
internal class ChallengeRankPageContent(
    private val activity: ChallengeRankActivity
) : kotlin.jvm.functions.Function4<PagerScope, Int, Composer, Int, Unit> {
    override fun invoke(
        `$this$HorizontalPager`: PagerScope,
        page: Int,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        var dirty = `$changed`
        // When the caller leaves the page's state unknown, the composer is asked: 32 marks the
        // page as changed, 16 as unchanged.
        if ((`$changed` and 112) == 0) {
            dirty = dirty or if (`$composer`.changed(page)) 32 else 16
        }
        // A skip also needs bit 128 from the caller: with $changed 0 the dirty value is 16 or 32,
        // never 144, so the body always runs.
        if ((dirty and 721) == 144 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1222092463, `$changed`, -1, "cn.bririvel.ui.activity.ChallengeRankActivity.Layout.<anonymous>.<anonymous>.<anonymous> (ChallengeRankActivity.kt:116)")
            }

            when (page) {
                0 -> {
                    `$composer`.startReplaceableGroup(660866087)
                    activity.EnergyRank(`$composer`, 8)
                    `$composer`.endReplaceableGroup()
                }
                1 -> {
                    `$composer`.startReplaceableGroup(660866133)
                    activity.CompleteRank(`$composer`, 8)
                    `$composer`.endReplaceableGroup()
                }
                2 -> {
                    `$composer`.startReplaceableGroup(660866181)
                    activity.MyData(`$composer`, 8)
                    `$composer`.endReplaceableGroup()
                }
                else -> {
                    `$composer`.startReplaceableGroup(660866215)
                    `$composer`.endReplaceableGroup()
                }
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
