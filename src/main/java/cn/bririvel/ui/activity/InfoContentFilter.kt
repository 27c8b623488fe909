package cn.bririvel.ui.activity

// Accepts typed input only while the field is editable.
class InfoContentFilter(private val canEdit: Boolean) : (String) -> Boolean {
  /**
   * The text itself is never inspected; only canEdit decides acceptance.
   */
  override fun invoke(text: String): Boolean {
    return canEdit
  }
}
