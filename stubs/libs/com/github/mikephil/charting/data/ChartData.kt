// Stand-in for the chart library's LineData and RadarData (the data sets a chart shows); called members only.
package com.github.mikephil.charting.data

/** The data sets shown by one chart, with their common value range. */
abstract class ChartData<S : DataSet<*>>(sets: List<S>) {
    val dataSets: List<S> = sets.toList()

    val dataSetCount: Int get() = dataSets.size
    val yMin: Float get() = dataSets.filter { it.entryCount > 0 }.minOfOrNull { it.yMin } ?: 0f
    val yMax: Float get() = dataSets.filter { it.entryCount > 0 }.maxOfOrNull { it.yMax } ?: 0f
    val xMin: Float get() = dataSets.filter { it.entryCount > 0 }.minOfOrNull { it.xMin } ?: 0f
    val xMax: Float get() = dataSets.filter { it.entryCount > 0 }.maxOfOrNull { it.xMax } ?: 0f
    val maxEntryCount: Int get() = dataSets.maxOfOrNull { it.entryCount } ?: 0
}

class LineData(vararg dataSets: LineDataSet) : ChartData<LineDataSet>(dataSets.toList())

class RadarData(vararg dataSets: RadarDataSet) : ChartData<RadarDataSet>(dataSets.toList())
