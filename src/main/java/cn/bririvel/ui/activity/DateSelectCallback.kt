/*
 * Turns a picked day label and time slot into either an edit of the current consultation or a new
 * booking, launched on its own Main-dispatcher scope.
 */
package cn.bririvel.ui.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 日期选择回调
 */
internal class DateSelectCallback(
    private val dateList: ArrayList<Pair<String, String>>,
    private val isEdit: Boolean,
    private val activity: HealthConsultationActivity,
    private val phoneNum: String?,
    private val coachId: String?
) : (String, String?) -> Unit {

    override fun invoke(p1: String, p2: String?) {
        CoroutineScope(Dispatchers.Main).launch {
            // The first pair whose second value equals the label supplies the date; no match sends
            // an empty string.
            val date = dateList.find { it.second == p1 }?.first ?: ""
            if (isEdit) {
                activity.updateConsultation(date = date, time = p2)
            } else {
                activity.subscribeConsultation(
                    phoneNum = phoneNum ?: "", date = date, time = p2 ?: "", coachId = coachId ?: ""
                )
            }
        }
    }
}
