/*
 * Derives a list key by passing an index and its item to the given function.
 */
package cn.bririvel.ui.activity

@Suppress("unused")
class EnergyRankItemsKey(
    private val key: (index: Int, item: Any) -> Any?,
    private val items: List<Any>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
