/*
 * A click handler that maps a challenge's type string to an add-challenge screen type, then opens
 * that screen with the challenge's activity id.
 */
package cn.bririvel.ui.weight

import android.content.Context

import cn.bririvel.bean.ChallengeDetailB
import cn.bririvel.ui.activity.ChallengeAddActivity
import cn.bririvel.util.UIHelper

internal class ChallengeTypeClickAction(
    private val detail: ChallengeDetailB?,
    private val context: Context
) : () -> Unit {


    override fun invoke() {
        // Unknown or missing types fall back to DRINK, and so does a null detail.
        val type = when (detail?.challengeType) {
            "drinkingWater" -> ChallengeAddActivity.ChallengeType.DRINK
            "walk" -> ChallengeAddActivity.ChallengeType.WALK
            "sleep" -> ChallengeAddActivity.ChallengeType.SLEEP
            else -> ChallengeAddActivity.ChallengeType.DRINK
        }
        // A null detail passes a null activity id.
        UIHelper.gotoChallengeAddActivity(context, type, detail?.activityId ?: null)
    }

}
