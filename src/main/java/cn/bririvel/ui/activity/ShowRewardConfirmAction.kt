/*
 * Marks the reward confirm dialog as shown and opens the challenge reward state.
 */
package cn.bririvel.ui.activity

class ShowRewardConfirmAction(
    private val activity: ChallengeAddActivity,
) : Function0<Unit> {
    override fun invoke() {
        activity.isShowedRewardConfirmDialog = true
        activity.isChallengeRewardOpen.value = true
    }
}
