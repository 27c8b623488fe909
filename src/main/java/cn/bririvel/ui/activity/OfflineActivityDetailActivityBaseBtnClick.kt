/*
 * Wraps an optional click callback; invoking it does nothing when the callback is null.
 */
package cn.bririvel.ui.activity

class OfflineActivityDetailActivityBaseBtnClick(private val onClick: (() -> Unit)?) : () -> Unit {
    override fun invoke() {
        onClick?.invoke()
    }
}
