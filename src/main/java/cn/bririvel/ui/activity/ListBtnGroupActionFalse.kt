/*
 * Runs the activity's suspend groupAction for one team item with the flag false.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.ChallengeSignInGroupListB

class ListBtnGroupActionFalse(private val activity: ChallengeSignInGroupActivity, private val item: ChallengeSignInGroupListB.TeamItem) {
    suspend fun perform() { activity.groupAction(item, false) }
}
