/*
 * Wraps key as a lazy-list key function that looks up items[i] for each index.
 */
package cn.bririvel.ui.composable

fun activityItemKey(key: (Int, Any?) -> Any, items: List<Any?>): (Int) -> Any =
    { i -> key(i, items[i]) }
