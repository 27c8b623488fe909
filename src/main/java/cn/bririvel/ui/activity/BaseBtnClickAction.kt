/*
 * Invoking this runs the wrapped nullable callback, or does nothing when it is null.
 */
package cn.bririvel.ui.activity

class BaseBtnClickAction(private val onClick: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        onClick?.invoke()
    }
}
