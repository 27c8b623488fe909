// Stand-in for the wheel picker's WheelAdapter (the items a WheelView shows); called members only.
package com.contrarywind.adapter

/** The items of a wheel: how many, and the one at an index. */
interface WheelAdapter<T> {
    val itemsCount: Int
    fun getItem(index: Int): T
}
