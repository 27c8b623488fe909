// Stand-in for the chart library's component classes (axes, legend, description); called members only.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.ValueFormatter

/** Common part of the chart's decorations: shown or not, text colour and size (sp). */
abstract class ComponentBase {
    var isEnabled: Boolean = true
    var textColor: Int = 0xFF000000.toInt()
    var textSize: Float = 10f
}

/** The chart's description text (drawn at the bottom right when enabled and not empty). */
class Description : ComponentBase() {
    var text: String = ""
}

/** The chart's legend (one colour box and label per data set, drawn at the bottom left). */
class Legend : ComponentBase()

/** An axis: its range, label count and formatter, and which of its parts are drawn. */
abstract class AxisBase : ComponentBase() {
    /** Decimals used for labels when no formatter is set. */
    @JvmField var mDecimals: Int = 1

    var valueFormatter: ValueFormatter? = null
    var labelCount: Int = 6
    var isForceLabelsEnabled: Boolean = false
        private set

    var isDrawGridLinesEnabled: Boolean = true
        private set
    var isDrawAxisLineEnabled: Boolean = true
        private set
    var isDrawLabelsEnabled: Boolean = true
        private set

    var isAxisMinCustom: Boolean = false
        private set
    var isAxisMaxCustom: Boolean = false
        private set

    /** Lowest value on the axis: the one set, else the one the chart fitted to its data. */
    var axisMinimum: Float = 0f
        set(value) { field = value; isAxisMinCustom = true }

    /** Highest value on the axis: the one set, else the one the chart fitted to its data. */
    var axisMaximum: Float = 0f
        set(value) { field = value; isAxisMaxCustom = true }

    fun setDrawGridLines(enabled: Boolean) { isDrawGridLinesEnabled = enabled }
    fun setDrawAxisLine(enabled: Boolean) { isDrawAxisLineEnabled = enabled }
    fun setDrawLabels(enabled: Boolean) { isDrawLabelsEnabled = enabled }

    /** Sets the label count; with [force] the labels fall evenly from minimum to maximum. */
    fun setLabelCount(count: Int, force: Boolean) {
        labelCount = count
        isForceLabelsEnabled = force
    }

    /** Fits the range to the data unless a bound was set by the caller. */
    internal fun fitTo(dataMin: Float, dataMax: Float) {
        val span = (dataMax - dataMin).let { if (it == 0f) maxOf(1f, kotlin.math.abs(dataMax)) else it }
        if (!isAxisMinCustom) setAuto(min = dataMin - span * 0.1f)
        if (!isAxisMaxCustom) setAuto(max = dataMax + span * 0.1f)
    }

    private fun setAuto(min: Float? = null, max: Float? = null) {
        val minCustom = isAxisMinCustom
        val maxCustom = isAxisMaxCustom
        if (min != null) axisMinimum = min
        if (max != null) axisMaximum = max
        isAxisMinCustom = minCustom
        isAxisMaxCustom = maxCustom
    }

    /** The label text for [value]: the formatter's, else the value with [mDecimals] decimals. */
    fun getFormattedLabel(value: Float): String =
        valueFormatter?.getFormattedValue(value) ?: String.format("%.${mDecimals.coerceAtLeast(0)}f", value)
}

/** The horizontal axis. */
class XAxis : AxisBase() {
    enum class XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    var position: XAxisPosition = XAxisPosition.TOP

    var isAvoidFirstLastClippingEnabled: Boolean = false
        private set

    /** Keeps the first and last labels inside the chart instead of centring them on their x. */
    fun setAvoidFirstLastClipping(enabled: Boolean) { isAvoidFirstLastClippingEnabled = enabled }
}

/** A vertical (or, on a radar chart, radial) axis. */
class YAxis : AxisBase()
