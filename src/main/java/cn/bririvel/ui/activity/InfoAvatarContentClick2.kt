/*
 * Click callback that also asks the activity to show its image selection dialog.
 */
package cn.bririvel.ui.activity

class InfoAvatarContentClick2(private val activity: PersonalInfoEditActivity) :
  () -> Unit {
  override fun invoke() {
    activity.showImageSelectDialog()
  }

}
