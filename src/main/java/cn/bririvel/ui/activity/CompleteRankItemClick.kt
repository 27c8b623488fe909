/*
 * Opens the group rank screen in completion mode for a clicked team row; the item must be a Team,
 * and a missing team or team id sends an empty id.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.ChallengeRankListB
import cn.bririvel.util.UIHelper

internal class CompleteRankItemClick(
    private val activity: ChallengeRankActivity,
    private val item: Any
) : Function0<Unit> {

    override fun invoke() {
        UIHelper.gotoChallengeRankGroupActivity(
            activity,
            activity.activityId,
            (item as ChallengeRankListB.Team).team?.teamId ?: "",
            ChallengeRankGroupActivity.Type.COMPLETE
        )
    }
}
