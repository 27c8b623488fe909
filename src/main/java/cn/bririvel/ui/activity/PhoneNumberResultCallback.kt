/*
 * Responds to a permission request result by reading the device phone number from
 * SubscriptionManager. A number that is found opens the date selection dialog for the coach. No
 * number, or a SecurityException, leads to the phone input page instead.
 */
package cn.bririvel.ui.activity

import android.os.Build
import android.telephony.SubscriptionManager
import androidx.activity.result.ActivityResultCallback
import cn.bririvel.ui.activity.HealthConsultationActivity.HealthConsultationPagerViewModel
import com.jh352160.basic.base.BaseActivity

class PhoneNumberResultCallback(
    private val context: BaseActivity,
    private val viewModel: HealthConsultationPagerViewModel,
    private val coachId: String
) :
    ActivityResultCallback<Map<String, Boolean>> {
    /**
     * The flags in result are not checked here. A missing permission shows up only as the
     * SecurityException caught below.
     */
    override fun onActivityResult(result: Map<String, Boolean>) {
        try {
            val systemService = context.getSystemService(SubscriptionManager::class.java)!!
            val phoneNumber: String? = if (Build.VERSION.SDK_INT >= 33) {
                systemService.getPhoneNumber(Int.MAX_VALUE)
            } else {
                // The number of the last active subscription is used
                systemService.activeSubscriptionInfoList?.fold("") { acc, info ->
                    info.number
                }
            }
            // Null covers the case where there is no subscription list below API 33. Empty covers
            // a fold over an empty list, which returns the initial "", and also a blank number.
            if (phoneNumber.isNullOrEmpty()) {
                viewModel.toPhoneInputPage(coachId, context)
            } else {
                (context as HealthConsultationActivity).showDateSelectDialog(
                    phoneNumber,
                    coachId
                )
            }
        } catch (e: SecurityException) {
            viewModel.toPhoneInputPage(coachId, context)
            e.printStackTrace()
        }
    }
}
