/*
 * A function object that forwards each invocation to the wrapped bottom-button callback.
 */
package cn.bririvel.ui.activity

private class PageContentBottomButtonAction(
    private val onBottomBtnClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onBottomBtnClick()
    }
}
