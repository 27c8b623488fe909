/*
 * Turns a key function of index and item into an index-only key for the list.
 */
package cn.bririvel.ui.activity

internal class CloudWalkGroupItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(index, items[index])
}
