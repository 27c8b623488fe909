// Stand-in for the chart library's IFillFormatter (where a filled line area ends); called members only.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/** Gives the Y value down (or up) to which the area under a line data set is filled. */
fun interface IFillFormatter {
    fun getFillLinePosition(dataSet: ILineDataSet, dataProvider: LineDataProvider): Float
}
