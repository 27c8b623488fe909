/*
 * Click handler that launches exitActivity in the activity's mainScope and returns without waiting
 * for it to finish.
 */
package cn.bririvel.ui.activity

import kotlinx.coroutines.launch

class OfflineActivityDetailActivityBottomBarExit(private val activity: OfflineActivityDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.mainScope.launch {

            activity.exitActivity()
        }

    }
}
