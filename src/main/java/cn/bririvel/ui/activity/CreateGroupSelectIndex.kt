/*
 * Click handler that marks the option at index as the selected one.
 */
package cn.bririvel.ui.activity

internal class CreateGroupSelectIndex(private val activity: CreateGroupActivity, private val index: Int) : () -> Unit {
    override operator fun invoke() {
        activity.selectIndex.value = index
    }
}
