/*
 * Draws one row of the completion ranking in a lazy list: it looks up the item by index and,
 * depending on the activity's current challenge join mode, renders it as a team row or a person
 * row with ChallengeRankListItem. Team rows show the team finish rate with a percent sign and open
 * the team's group screen through CompleteRankItemClick; person rows show the personal finish rate
 * and get no click handler. Missing names, icons, slogans and departments become empty strings.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.bean.ChallengeRankListB
import cn.bririvel.ui.weight.ChallengeRankListItem

class CompleteRankItemContent(
    private val items: List<Any>,
    private val activity: ChallengeRankActivity
) : kotlin.jvm.functions.Function4<LazyItemScope, Int, Composer, Int, Unit> {
   override fun invoke(
       `$this$itemsIndexed`: LazyItemScope,
       index: Int,
       `$composer`: Composer,
       `$changed`: Int
    ) {
        // Records this lambda's source location for Compose tooling.
        sourceInformation(`$composer`, "C180@8239L26:LazyDsl.kt#428nma")
        var dirty = `$changed`
        // Scope and index flags are filled in only when the caller left them unknown.
        if ((`$changed` and 14) == 0) {
            dirty = dirty or if (`$composer`.changed(`$this$itemsIndexed`)) 4 else 2
        }
        if ((`$changed` and 112) == 0) {
            dirty = dirty or if (`$composer`.changed(index)) 32 else 16
        }
        // With $changed 0 and both scope and index unchanged, dirty is 2 or 16, which gives 18 and
        // not 146, so a skip also needs bit 128 from the caller.
        if ((dirty and 731) == 146 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:179)")
            }

            val item: Any = items[index]
            // A null challenge detail or any mode other than "team" falls to the person branch.
            // Items must be PersonB there and Team in team mode, or the cast throws.
            if ((activity.challengeDetail.value as ChallengeDetailB?)?.joinMode ==
                "team") {
                `$composer`.startReplaceableGroup(1744450131)
                ChallengeRankListItem(
                    value = (item as ChallengeRankListB.Team).rank,
                    icon = item.team?.decoration?.icon ?: "",
                    name = item.team?.name ?: "",
                    group = item.team?.slogan ?: "",
                    percentage = "${item.teamFinishRate}%",
                    onClick = CompleteRankItemClick(activity, item),
                    composer = `$composer`,
                    changed = 0
                )
                `$composer`.endReplaceableGroup()
            } else {
                `$composer`.startReplaceableGroup(1744450815)
                ChallengeRankListItem(
                    value = (item as ChallengeRankListB.PersonB).rank,
                    icon = item.account?.avatar ?: "",
                    name = item.account?.nickName ?: "",
                    group = item.tenantBook?.department ?: "",
                    percentage = "${item.finishRate}%",
                    composer = `$composer`,
                    changed = 0
                )
                `$composer`.endReplaceableGroup()
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
