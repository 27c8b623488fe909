// Stand-in for the chart library's LineDataProvider (what a fill formatter is handed); called members only.
package com.github.mikephil.charting.interfaces.dataprovider

import com.github.mikephil.charting.data.LineData

/** A chart that holds line data; LineChart is one. */
interface LineDataProvider {
    val lineData: LineData?
}
