/*
 * A zero-argument callback whose invoke does nothing, usable as a placeholder handler.
 */
package cn.bririvel.ui.weight

internal object ChallengeDetailBottomBarEmptyAction : () -> Unit {
    override fun invoke() {
    }

}
