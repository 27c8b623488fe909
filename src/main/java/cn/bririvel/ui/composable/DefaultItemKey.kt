/*
 * Singleton key function that ignores its argument and always returns null.
 */
package cn.bririvel.ui.composable

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
