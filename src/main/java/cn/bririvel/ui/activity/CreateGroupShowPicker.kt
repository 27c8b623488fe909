/*
 * Click handler that opens the activity's image selection dialog.
 */
package cn.bririvel.ui.activity

internal class CreateGroupShowPicker(private val activity: CreateGroupActivity) : () -> Unit {
    override operator fun invoke() {
        activity.showImageSelectDialog()
    }
}
