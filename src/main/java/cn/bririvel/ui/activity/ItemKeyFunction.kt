/*
 * Turns a per-item key lambda into a key lookup by index.
 */
package cn.bririvel.ui.activity

class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
