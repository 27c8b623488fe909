/*
 * Behaves the same as BottomBtnGroupActionOff: launches groupAction(false) on the activity's
 * mainScope and returns at once.
 */
package cn.bririvel.ui.activity

import kotlinx.coroutines.launch

class BottomBtnGroupActionOffAlt(private val activity: ChallengeGroupDetailActivity) : () -> Unit {
    override fun invoke() {
        with(activity) {
            mainScope.launch {
                groupAction(false)
            }
        }
    }
}
