/*
 * Turns a per-item key function into a lookup from list index to key.
 */
package cn.bririvel.ui.activity

class RankListKeyFn(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
