/*
 * Exposes the ranking widget as a lazy-list item, pairing the non-null detail with the activity's
 * current rankList.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.ui.weight.ChallengeDetailRank

@Composable
fun LazyItemScope.ChallengeDetailRankItem(
    detail: ChallengeDetailB,
    activity: ChallengeDetailActivity
) {
    ChallengeDetailRank(detail, activity.rankList)
}
