/*
 * Callback that opens the personal sign-in screen when the detail's join mode is "person", and the
 * group sign-in screen otherwise, passing the activity id.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.CloudWalkDetailB
import cn.bririvel.util.UIHelper

internal class BottomBtnNullSafe(
    private val detail: CloudWalkDetailB?,
    private val activity: CloudWalkDetailActivity,
) : () -> Unit {
    override fun invoke() {
        if (detail?.joinMode == "person") {
            UIHelper.gotoChallengeSignInPersonalActivity(activity, detail.activityId ?: "")
        } else {
            // A null detail also lands here, so the group screen opens with an empty-string
            // activity id.
            UIHelper.gotoChallengeSignInGroupActivity(activity, detail?.activityId ?: "")
        }
    }
}
