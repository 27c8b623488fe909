/*
 * An identity function on Int: invoke hands back its input, so 7 returns 7.
 */
package cn.bririvel.ui.weight

object ChallengeDetailMoreBtnSecond : (Int) -> Int {
    override fun invoke(it: Int): Int {
        return it
    }

}
