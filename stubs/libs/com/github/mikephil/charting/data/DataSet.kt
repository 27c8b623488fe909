// Stand-in for the chart library's data-set classes (LineDataSet, RadarDataSet and their base); called members only.
package com.github.mikephil.charting.data

import android.graphics.drawable.Drawable
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/** A labelled list of entries with its colour and value-text settings. */
abstract class DataSet<T : Entry>(entries: List<T>, var label: String) {
    val entries: List<T> = entries.toList()

    var color: Int = 0xFF8CEAFF.toInt()
    var valueTextColor: Int = 0xFF000000.toInt()
    /** Value text size in sp. */
    var valueTextSize: Float = 10f
    var valueFormatter: ValueFormatter? = null

    var isDrawValuesEnabled: Boolean = true
        private set

    fun setDrawValues(enabled: Boolean) { isDrawValuesEnabled = enabled }

    val entryCount: Int get() = entries.size
    val yMin: Float get() = entries.minOfOrNull { it.y } ?: 0f
    val yMax: Float get() = entries.maxOfOrNull { it.y } ?: 0f
    val xMin: Float get() = entries.minOfOrNull { it.x } ?: 0f
    val xMax: Float get() = entries.maxOfOrNull { it.x } ?: 0f

    /** The text drawn for an entry's value. */
    fun formatValue(value: Float): String =
        valueFormatter?.getFormattedValue(value) ?: value.toString()
}

/** A data set drawn as a line or outline that may be filled. */
abstract class LineRadarDataSet<T : Entry>(entries: List<T>, label: String) : DataSet<T>(entries, label) {
    /** Line width in dp (0 draws no line). */
    var lineWidth: Float = 1f
    var fillColor: Int = 0xFF8CEAFF.toInt()
    /** Fill opacity 0..255, applied when no drawable is set. */
    var fillAlpha: Int = 85
    var fillDrawable: Drawable? = null

    var isDrawFilledEnabled: Boolean = false
        private set

    fun setDrawFilled(enabled: Boolean) { isDrawFilledEnabled = enabled }
}

/** A line through the entries, with optional circles at the points and a fill below. */
class LineDataSet(entries: List<Entry>, label: String) : LineRadarDataSet<Entry>(entries, label), ILineDataSet {
    enum class Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    var mode: Mode = Mode.LINEAR
    /** Circle radius in dp. */
    var circleRadius: Float = 4f
    /** Circle hole radius in dp. */
    var circleHoleRadius: Float = 2f
    var fillFormatter: IFillFormatter? = null

    private var circleColorValue: Int = 0xFF8CEAFF.toInt()
    private var circleHoleColorValue: Int = 0xFFFFFFFF.toInt()
    val circleColor: Int get() = circleColorValue
    val circleHoleColor: Int get() = circleHoleColorValue
    var isDrawCirclesEnabled: Boolean = true
        private set
    var isDrawCircleHoleEnabled: Boolean = true
        private set

    fun setDrawCircles(enabled: Boolean) { isDrawCirclesEnabled = enabled }
    fun setDrawCircleHole(enabled: Boolean) { isDrawCircleHoleEnabled = enabled }
    fun setCircleColor(color: Int) { circleColorValue = color }
    fun setCircleHoleColor(color: Int) { circleHoleColorValue = color }
}

/** An outline joining the entries on the spokes of a radar chart. */
class RadarDataSet(entries: List<RadarEntry>, label: String) : LineRadarDataSet<RadarEntry>(entries, label)
