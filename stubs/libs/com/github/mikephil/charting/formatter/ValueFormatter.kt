// Stand-in for the chart library's ValueFormatter (value -> label text); called members only.
package com.github.mikephil.charting.formatter

/** Turns a chart value (an axis position or an entry's value) into the text drawn for it. */
abstract class ValueFormatter {
    /** Default: the value as written by Kotlin, without a trailing ".0" for whole values. */
    open fun getFormattedValue(value: Float): String =
        if (value == value.toInt().toFloat()) value.toInt().toString() else value.toString()
}
