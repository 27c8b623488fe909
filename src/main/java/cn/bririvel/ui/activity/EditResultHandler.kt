/*
 * Applies the "phone" extra of a returned activity result to the consultation via the activity's
 * main scope.
 */
package cn.bririvel.ui.activity

import androidx.activity.result.ActivityResult
import kotlinx.coroutines.launch

/**
 * 编辑结果处理器
 */
internal class EditResultHandler(
    private val activity: HealthConsultationActivity
) : (ActivityResult) -> Unit {
    override fun invoke(p1: ActivityResult) {
        activity.mainScope.launch {
            // A result with no data or no extra still triggers an update, with an empty phone.
            val phone = p1.data?.getStringExtra("phone") ?: ""
            activity.updateConsultation(phoneNum = phone)
        }
    }
}
