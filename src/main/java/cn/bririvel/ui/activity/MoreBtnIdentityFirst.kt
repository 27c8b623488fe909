/*
 * Identity function on Int that returns its argument unchanged.
 */
package cn.bririvel.ui.activity

object MoreBtnIdentityFirst : (Int) -> Int {
    override fun invoke(first: Int): Int {
        return first
    }
}
