package cn.bririvel.ui.weight

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/**
 * Fills the line area down to the minimum of the chart's left axis.
 */
class AxisMinFillFormatter(private val chart: LineChart) : IFillFormatter {
    override fun getFillLinePosition(dataSet: ILineDataSet, dataProvider: LineDataProvider): Float {
        // Both arguments are ignored, and the axis minimum is read on each call, so the fill
        // follows later axis changes.
        return chart.axisLeft.axisMinimum
    }
}
