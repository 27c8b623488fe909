/*
 * Shows a toast after a contact copy: a contactType of exactly "wx" picks the wx hint string, and
 * any other type, null included, picks the phone hint.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.OfflineActivityDetailB
import com.jh352160.basic.ktx.getLocalStr
import com.jh352160.basic.ktx.toast

class CopyContactHintAction(
    private val activity: OfflineActivityDetailActivity,
    private val contact: OfflineActivityDetailB.Contact.ContactDetails
) : () -> Unit {

    override fun invoke() {
        activity.toast(
            if (contact.contactType == "wx")
                getLocalStr("offline_activity_detail_activity_copy_wx_hint")
            else getLocalStr("offline_activity_detail_activity_copy_phone_hint")
        )
    }

}
