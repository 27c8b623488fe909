/*
 * Shows chart values as integers by truncating toward zero, so 3.9f prints as 3.
 */
package cn.bririvel.ui.weight

import com.github.mikephil.charting.formatter.ValueFormatter

class IntValueFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return value.toInt().toString()
    }


}
