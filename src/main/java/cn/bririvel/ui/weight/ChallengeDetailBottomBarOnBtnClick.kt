/*
 * A callback object whose invoke is empty, so assigning it makes clicks no-ops.
 */
package cn.bririvel.ui.weight

object ChallengeDetailBottomBarOnBtnClick : () -> Unit {
    override fun invoke() {

    }

}
