/*
 * Asks UIHelper to open the create-group screen for the activity's current activityId and teamId,
 * then hides the more-button menu.
 */
package cn.bririvel.ui.activity

import cn.bririvel.util.UIHelper

class MoreBtnCreateGroupAction(private val activity: ChallengeGroupDetailActivity) : () -> Unit {
    override fun invoke() {
        with(activity) {
            UIHelper.gotoCreateGroupActivity(
                this,
                activityId,
                teamId
            )
            showMoreBtn.value = false
        }
    }
}
