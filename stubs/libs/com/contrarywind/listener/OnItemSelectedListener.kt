// Stand-in for the wheel picker's OnItemSelectedListener (told the new current item); called members only.
package com.contrarywind.listener

fun interface OnItemSelectedListener {
    fun onItemSelected(index: Int)
}
