/*
 * Identity function on Int that returns its argument unchanged.
 */
package cn.bririvel.ui.activity

object MoreBtnIdentitySecond : (Int) -> Int {
    override fun invoke(second: Int): Int {
        return second
    }
}
