/*
 * Maps a list index to the key function's result for that item.
 */
package cn.bririvel.ui.composable

internal class MainDiscoveryItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
