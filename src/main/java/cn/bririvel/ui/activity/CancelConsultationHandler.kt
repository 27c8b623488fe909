/*
 * Launches a cancel on the activity's main scope using the subscribed record id, or an empty
 * string when no subscription is loaded.
 */
package cn.bririvel.ui.activity

import kotlinx.coroutines.launch

/**
 * 取消预约处理器
 */
internal class CancelConsultationHandler(
    private val activity: HealthConsultationActivity
) : () -> Unit {

    override fun invoke() {
        activity.mainScope.launch {
            activity.cancelConsultation(
                activity.subscribeInfo.value?.recordId ?: ""
            )
        }
    }
}
