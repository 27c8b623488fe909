/*
 * Supplies one shared callback object whose invocation does nothing at all.
 */
package cn.bririvel.ui.activity

internal object BottomBtnNoOp : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
