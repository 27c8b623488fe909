/*
 * Same routing as the null-safe variant, but it requires a non-null detail: "person" opens
 * personal sign-in, any other mode opens group sign-in.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.CloudWalkDetailB
import cn.bririvel.util.UIHelper

internal class BottomBtnPersonalOrGroup(
    private val detail: CloudWalkDetailB,
    private val activity: CloudWalkDetailActivity,
) : () -> Unit {
    override fun invoke() {
        if (detail.joinMode == "person") {
            UIHelper.gotoChallengeSignInPersonalActivity(activity, detail.activityId ?: "")
        } else {
            // Every join mode other than "person", such as "team" or "privacy", takes this path; a
            // null activity id is passed as an empty string.
            UIHelper.gotoChallengeSignInGroupActivity(activity, detail.activityId ?: "")
        }
    }
}
