/*
 * Turns a per-item key function into a lookup by position in a fixed list.
 */
package cn.bririvel.ui.composable

/**
 * 按下标读取业务项 key。
 */
private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // For items [a, b], index 1 yields key(b).
        return key(items[index])
    }
}
