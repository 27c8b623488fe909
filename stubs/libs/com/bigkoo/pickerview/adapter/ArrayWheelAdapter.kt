// Stand-in for the wheel picker's ArrayWheelAdapter (a WheelAdapter over a list); called members only.
package com.bigkoo.pickerview.adapter

import com.contrarywind.adapter.WheelAdapter

/** Shows the given list's items, in order. */
class ArrayWheelAdapter<T>(private val items: List<T>) : WheelAdapter<T> {
    override val itemsCount: Int get() = items.size
    override fun getItem(index: Int): T = items[index]
}
