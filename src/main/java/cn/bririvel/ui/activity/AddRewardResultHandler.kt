package cn.bririvel.ui.activity

import androidx.activity.result.ActivityResult

class AddRewardResultHandler(
    private val activity: ChallengeAddActivity,
) : Function1<ActivityResult, Unit> {
    /**
     * Appends the returned reward to the end of the list; existing entries keep their positions.
     */
    override fun invoke(it: ActivityResult) {
        // The returned reward is required; a missing one fails the cast.
        activity.challengeRewardList.add(it.data?.getSerializableExtra("reward") as Pair<String, String>)
    }
}
