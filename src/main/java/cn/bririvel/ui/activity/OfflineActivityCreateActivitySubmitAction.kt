/*
 * Submit click handler that launches the activity's suspending submit in its mainScope and returns
 * without waiting for it.
 */
package cn.bririvel.ui.activity

import kotlinx.coroutines.launch

internal class OfflineActivityCreateActivitySubmitAction(
    private val activity: OfflineActivityCreateActivity
) : () -> Unit {
    override fun invoke() {
        activity.mainScope.launch {
            activity.submit()
        }
    }
}
