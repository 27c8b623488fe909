/*
 * Adapts a key function over index and item into a lookup by index alone.
 */
package cn.bririvel.ui.activity

import cn.bririvel.bean.ChallengeListB

private class PagerItemsKey(private val key: (index: Int, item: Any?) -> Any, private val items: List<ChallengeListB>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
