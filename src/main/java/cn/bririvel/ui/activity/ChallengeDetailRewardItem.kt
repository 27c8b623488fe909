/*
 * Exposes the reward widget as a lazy-list item; unlike several sibling items, detail here must be
 * non-null.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.ui.weight.ChallengeDetailReward

@Composable
fun LazyItemScope.ChallengeDetailRewardItem(detail: ChallengeDetailB) {
    ChallengeDetailReward(detail)
}
