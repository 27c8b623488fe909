/*
 * Maps each radar axis value to the string half of the pair at that truncated index, so 1.7f reads
 * index 1, and indices past the end give an empty string.
 */
package cn.bririvel.ui.weight

import com.github.mikephil.charting.formatter.ValueFormatter
import java.util.ArrayList
import kotlin.Pair

class RadarLabelFormatter(
    private val datas: ArrayList<Pair<String, Float>>
) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        val i = value.toInt()
        return if (i >= datas.size) {
            ""
        } else {
            datas[i].first
        }
    }
}
