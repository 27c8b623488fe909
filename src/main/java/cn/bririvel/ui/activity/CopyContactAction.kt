/*
 * Click handler copying a contact's target through copyContent, passing a CopyContactHintAction
 * along; a null target becomes an empty string.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.OfflineActivityDetailB
import com.jh352160.basic.ktx.copyContent

class CopyContactAction(
    private val activity: OfflineActivityDetailActivity,
    private val contact: OfflineActivityDetailB.Contact.ContactDetails
) : () -> Unit {

    override fun invoke() {
        activity.copyContent(contact.target ?: "", CopyContactHintAction(activity, contact))
    }

}
