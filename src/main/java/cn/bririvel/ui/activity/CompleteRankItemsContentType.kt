/*
 * Returns null as the content type for every completion-rank index after reading that item.
 */
package cn.bririvel.ui.activity

@Suppress("unused")
class CompleteRankItemsContentType(
    private val items: List<Any>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
