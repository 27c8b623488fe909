// Stand-in for the chart library's ILineDataSet (a line data set as seen by formatters); called members only.
package com.github.mikephil.charting.interfaces.datasets

/** A line data set; LineDataSet implements it. Callers read nothing from it. */
interface ILineDataSet
