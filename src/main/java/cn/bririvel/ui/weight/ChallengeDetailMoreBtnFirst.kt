/*
 * An identity function on Int: invoke returns its argument unchanged, so 3 gives 3.
 */
package cn.bririvel.ui.weight

object ChallengeDetailMoreBtnFirst : (Int) -> Int {
    override fun invoke(it: Int): Int {
        return it
    }

}
