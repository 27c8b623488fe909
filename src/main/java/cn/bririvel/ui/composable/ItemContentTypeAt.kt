/*
 * Turns a per-item content type function into a lookup by position in a fixed list.
 */
package cn.bririvel.ui.composable

/**
 * 按下标读取业务项 content type。
 */
private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside the list throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}
