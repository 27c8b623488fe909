/*
 * Key function that ignores its argument and always returns null.
 */
package cn.bririvel.ui.activity

class NullItemKey : (Any) -> Nothing? {
    override fun invoke(p1: Any): Nothing? = null
}
