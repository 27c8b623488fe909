package cn.bririvel.ui.activity

// Stores the picked date with "/" as separator instead of "-".
class InfoListContentBirthdaySetter(private val activity: PersonalInfoEditActivity) :
  (String) -> Unit {
  /**
   * Replaces every hyphen, e.g. "a-b-c" becomes "a/b/c", overwriting the previous value.
   */
  override fun invoke(date: String) {
    activity.birthdayInput.value = date.replace("-", "/")
  }

}
