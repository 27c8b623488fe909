package cn.bririvel.ui.activity

// Default item key: every item maps to null
internal object ItemsNullKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so the key carries no identity of the item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
