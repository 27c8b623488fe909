/*
 * Labels x-axis positions with the string half of each pair, reading datas.value on every call so
 * labels follow the current state.
 */
package cn.bririvel.ui.weight

import androidx.compose.runtime.MutableState
import com.github.mikephil.charting.formatter.ValueFormatter
import java.util.ArrayList
import kotlin.Pair

class LineChartAxisFormatter(private val datas: MutableState<ArrayList<Pair<String, Float>>>) :
    ValueFormatter() {

    // Only whole x positions inside the data range get a label
    override fun getFormattedValue(value: Float): String {
        return if (value < 0 || value >= datas.value.size) {
            ""
        } else {
            val inX = value.toInt()
            // For example, 2.0f returns the label at index 2, while 2.5f returns an empty string.
            if (inX.toFloat() == value) datas.value[inX].first else ""
        }
    }
}
