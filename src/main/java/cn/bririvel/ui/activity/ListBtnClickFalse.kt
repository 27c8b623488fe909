/*
 * Click handler that launches a coroutine on the activity's mainScope running groupAction for the
 * item with false.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.ChallengeSignInGroupListB

import kotlinx.coroutines.launch

class ListBtnClickFalse(
    private val activity: ChallengeSignInGroupActivity,
    private val item: ChallengeSignInGroupListB.TeamItem
) : () -> Unit {
    override fun invoke() {
        activity.mainScope.launch { ListBtnGroupActionFalse(activity, item).perform() }
    }
}
