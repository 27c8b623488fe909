package cn.bririvel.ui.activity

/**
 * @Description PagerContent 列表 itemsIndexed 的默认 contentType，始终为 null
 */
class PagerItemContentTypeFunction(
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range index, matching the key function.
        items[index]
        return null
    }
}
