/*
 * Applies a returned activity result to one reward entry, removing it when the delete flag is set
 * and otherwise replacing it at its index.
 */
package cn.bririvel.ui.activity

import androidx.activity.result.ActivityResult

class RewardResultHandler(
    private val activity: ChallengeAddActivity,
    private val item: Pair<String, String>,
    private val index: Int,
) : Function1<ActivityResult, Unit> {
    override fun invoke(it: ActivityResult) {
        if (it.data?.getBooleanExtra("isDelete", false) == true) {
            // Removal is by value, so it drops the first equal pair, which need not be the one at
            // index.
            activity.challengeRewardList.remove(item)
        } else {
            // With no returned reward the list stays unchanged.
            it.data?.getSerializableExtra("reward")?.let { obj ->
                activity.challengeRewardList[index] = obj as Pair<String, String>
            }
        }
    }
}
