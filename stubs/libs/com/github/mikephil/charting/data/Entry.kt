// Stand-in for the chart library's Entry and RadarEntry (one data point); called members only.
package com.github.mikephil.charting.data

/** One point: its position [x] and value [y]. */
open class Entry(var x: Float, var y: Float)

/** One radar point: a value; its spoke is its index in the data set. */
class RadarEntry(value: Float) : Entry(0f, value) {
    val value: Float get() = y
}
