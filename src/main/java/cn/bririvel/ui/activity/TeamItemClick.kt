/*
 * Click handler for a team row. For an invite-only team the user has not joined, it shows a hint
 * toast. Otherwise it opens the team's detail screen for this activity.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.ChallengeSignInGroupListB
import cn.bririvel.util.UIHelper
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.toast

class TeamItemClick(
    private val item: ChallengeSignInGroupListB.TeamItem,
    private val activity: ChallengeSignInGroupActivity
) : () -> Unit {
    override fun invoke() {
        // Invite-only teams can only be opened by members
        if(item.joinMode == "invite" && !item.joined){
            activity.toast(getLocalStr("activity_challenge_sign_in_group_hint"))
        }else{
            // A null teamId is passed on as an empty string.
            UIHelper.gotoChallengeGroupDetailActivity(activity, activity.activityId, item.teamId ?: "")
        }
    }
}
