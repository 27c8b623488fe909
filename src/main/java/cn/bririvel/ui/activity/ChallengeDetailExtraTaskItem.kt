/*
 * Wraps the extra-task widget as a lazy-list item, turning its click callback into a reward claim
 * on the activity.
 */
package cn.bririvel.ui.activity

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.ui.weight.ChallengeDetailExtraTask
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.ChallengeDetailExtraTaskItem(
    detail: ChallengeDetailB,
    activity: ChallengeDetailActivity
) {
    ChallengeDetailExtraTask(detail) {
        // Only complete, not-yet-collected tasks trigger a claim; other clicks are ignored.
        if (it.isComplete && !it.isGet) {
            activity.mainScope.launch {
                activity.receiveExtraReward(it)
            }
        }
    }
}
