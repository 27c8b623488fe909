package cn.bririvel.ui.activity

// Accepts typed input only while the field is editable.
class InfoContentPhoneFilter(private val canEdit: Boolean) : (String) -> Boolean {
  override fun invoke(text: String): Boolean {
    return canEdit
  }
}
