/*
 * Click handler for a group image option. When isSelect is set, it shows a confirmation dialog and
 * passes opening the image picker as that dialog's action. Otherwise it only sets the activity's
 * selectIndex to this option's index.
 */
package cn.bririvel.ui.activity

import cn.bririvel.ui.dialog.ConfirmDialog
import com.jh352160.basic.ktx.getLocalStr

internal class CreateGroupConfirmSelect(private val isSelect: Boolean, private val activity: CreateGroupActivity, private val index: Int) : () -> Unit {
            override operator fun invoke() {
                if (isSelect) {
                    ConfirmDialog(
                            getLocalStr("create_group_activity_hint"),
                            getLocalStr("create_group_activity_hint_title")
                    ) {
                        activity.showImageSelectDialog()
                    }.show(activity)
                } else {
                    activity.selectIndex.value = index
                }
            }
        }
