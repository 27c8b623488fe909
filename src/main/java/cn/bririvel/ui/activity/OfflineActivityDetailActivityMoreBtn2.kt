/*
 * Identity function on Int: invoke returns its argument unchanged.
 */
package cn.bririvel.ui.activity

object OfflineActivityDetailActivityMoreBtn2: (Int) -> Int {

    override operator fun invoke(it: Int): Int{
        return it
    }
}
