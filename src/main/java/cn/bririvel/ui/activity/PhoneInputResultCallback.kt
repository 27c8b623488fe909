/*
 * Handles an activity result by passing its "phone" extra, or an empty string when that extra is
 * absent, together with the coach id to the activity's date selection dialog.
 */
package cn.bririvel.ui.activity

import androidx.activity.result.ActivityResult
import com.jh352160.basic.base.BaseActivity

class PhoneInputResultCallback(
    private val context: BaseActivity,
    private val coachId: String
) : (@JvmSuppressWildcards ActivityResult) -> Unit {
    override fun invoke(it: @JvmSuppressWildcards ActivityResult) {
        (context as HealthConsultationActivity).showDateSelectDialog(
            it.data?.getStringExtra("phone").orEmpty(),
            coachId
        )
    }
}
