/*
 * Exposes the challenge description widget as a lazy-list item, forwarding the possibly null
 * detail unchanged.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.ui.weight.ChallengeDetailDesc

@Composable
fun LazyItemScope.ChallengeDetailDescItem(detail: ChallengeDetailB?) {
    ChallengeDetailDesc(detail)
}
