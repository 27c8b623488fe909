/*
 * Click callback that asks the activity to show its image selection dialog.
 */
package cn.bririvel.ui.activity

class InfoAvatarContentClick1(private val activity: PersonalInfoEditActivity) :
  () -> Unit {
  override fun invoke() {
    activity.showImageSelectDialog()
  }

}
