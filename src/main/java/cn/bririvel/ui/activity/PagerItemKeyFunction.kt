package cn.bririvel.ui.activity

/**
 * @Description PagerContent 列表 itemsIndexed 的 key 计算
 */
class PagerItemKeyFunction(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    /**
     * Passes index and items[index] to key; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? {
        return key.invoke(index, items[index])
    }
}
