/*
 * On invoke, launches a coroutine on the activity's mainScope that calls groupAction(true), and
 * returns without waiting for it.
 */
package cn.bririvel.ui.activity

import kotlinx.coroutines.launch

class BottomBtnGroupActionOn(private val activity: ChallengeGroupDetailActivity) : () -> Unit {
    override fun invoke() {
        with(activity) {
            mainScope.launch {
                groupAction(true)
            }
        }
    }
}
