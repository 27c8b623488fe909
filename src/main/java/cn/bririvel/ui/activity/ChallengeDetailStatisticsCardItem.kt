/*
 * Exposes the statistics card widget as a lazy-list item, forwarding the possibly null detail
 * without any checks.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.ui.weight.ChallengeDetailStatisticsCard

@Composable
fun LazyItemScope.ChallengeDetailStatisticsCardItem(detail: ChallengeDetailB?) {
    ChallengeDetailStatisticsCard(detail)
}
