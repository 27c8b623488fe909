// Stand-in for the chart library's LineChart (a view drawing line data sets on a Canvas); called members only.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider

/** Draws each data set as a line (straight, stepped or curved), optionally filled, with points and values. */
class LineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Chart<LineData>(context, attrs), LineDataProvider {

    val axisLeft = YAxis()
    val axisRight = YAxis()

    var isDragEnabled = true
    var isScaleXEnabled = true
    var isScaleYEnabled = true
    var isDoubleTapToZoomEnabled = true

    private var drawBorders = false

    override val lineData: LineData? get() = data

    // plot area, set in drawChart
    private var plotLeft = 0f
    private var plotTop = 0f
    private var plotRight = 0f
    private var plotBottom = 0f

    fun setScaleEnabled(enabled: Boolean) {
        isScaleXEnabled = enabled
        isScaleYEnabled = enabled
    }

    fun setDrawBorders(enabled: Boolean) { drawBorders = enabled }

    override fun onDataChanged(data: LineData) {
        axisLeft.fitTo(data.yMin, data.yMax)
        axisRight.fitTo(data.yMin, data.yMax)
    }

    override fun legendEntries(data: LineData) = data.dataSets.map { it.label to it.color }

    // --- touch: drag along X, pinch to zoom X, double tap to zoom in ---

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true
        // Ignores dy; the library also drags vertically when the chart is zoomed on Y.
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (!isDragEnabled) return false
            viewPortHandler.dragBy(-dx, plotRight - plotLeft)
            invalidate()
            return true
        }
        // Zooms only X by 1.4; the library's double tap zooms each axis whose scaling is enabled
        // by 1.4.
        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (!isDoubleTapToZoomEnabled || !isScaleXEnabled) return false
            zoomX(1.4f, e.x)
            return true
        }
    })

    private val scaler = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            if (!isScaleXEnabled) return false
            zoomX(detector.scaleFactor, detector.focusX)
            return true
        }
    })

    /**
     * Never scales Y, so isScaleYEnabled has no effect here, unlike the library, where pinching
     * also zooms the Y axis.
     */
    private fun zoomX(factor: Float, focusX: Float) {
        val current = viewPortHandler.scaleX
        val f = (current * factor).coerceAtLeast(1f) / current
        viewPortHandler.matrixTouch.postScale(f, 1f, focusX - plotLeft, 0f)
        viewPortHandler.dragBy(0f, plotRight - plotLeft)
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null || !isTouchEnabledValue) return false
        scaler.onTouchEvent(event)
        gestures.onTouchEvent(event)
        return true
    }

    // --- drawing ---

    private fun xLabelsAt(pos: XAxis.XAxisPosition) = xAxis.isEnabled && xAxis.isDrawLabelsEnabled &&
        (xAxis.position == pos || xAxis.position == XAxis.XAxisPosition.BOTH_SIDED)

    private fun yLabelWidth(axis: YAxis): Float {
        if (!axis.isEnabled || !axis.isDrawLabelsEnabled) return 0f
        textPaint.textSize = sp(axis.textSize)
        return yLabelValues(axis).maxOf { textPaint.measureText(axis.getFormattedLabel(it)) } + dp(4f)
    }

    /**
     * Labels always fall evenly from minimum to maximum, as if forced; the library picks rounded
     * steps unless the count is forced.
     */
    private fun yLabelValues(axis: YAxis): List<Float> {
        val n = axis.labelCount.coerceAtLeast(2)
        return List(n) { axis.axisMinimum + (axis.axisMaximum - axis.axisMinimum) * it / (n - 1) }
    }

    private fun xLabelValues(data: LineData): List<Float> {
        val n = xAxis.labelCount
        if (n <= 0) return emptyList()
        if (n == 1 || data.xMax == data.xMin) return listOf(data.xMin)
        return List(n) { data.xMin + (data.xMax - data.xMin) * it / (n - 1) }
    }

    private fun xToPx(x: Float, data: LineData): Float {
        val range = data.xMax - data.xMin
        val frac = if (range == 0f) 0.5f else (x - data.xMin) / range
        return plotLeft + viewPortHandler.mapX(frac * (plotRight - plotLeft))
    }

    /**
     * All data sets are mapped against the left axis; the library maps each set against its own
     * axis dependency.
     */
    private fun yToPx(y: Float): Float {
        val min = axisLeft.axisMinimum
        val range = (axisLeft.axisMaximum - min).let { if (it == 0f) 1f else it }
        // Values grow from the axis minimum; the library's Y animation multiplies each value by
        // the phase, so values grow from zero.
        val shown = min + (y - min) * phaseY
        return plotBottom - (shown - min) / range * (plotBottom - plotTop)
    }

    override fun drawChart(canvas: Canvas, data: LineData, bottomReserve: Float) {
        val xTextHeight = sp(xAxis.textSize) + dp(6f)
        plotLeft = dp(8f) + yLabelWidth(axisLeft)
        plotRight = width - dp(8f) - yLabelWidth(axisRight)
        plotTop = dp(8f) + if (xLabelsAt(XAxis.XAxisPosition.TOP)) xTextHeight else 0f
        plotBottom = height - bottomReserve - dp(8f) - if (xLabelsAt(XAxis.XAxisPosition.BOTTOM)) xTextHeight else 0f
        if (plotRight <= plotLeft || plotBottom <= plotTop) return

        drawAxes(canvas, data)

        canvas.save()
        canvas.clipRect(plotLeft - dp(8f), 0f, plotRight + dp(8f), height.toFloat())
        for (set in data.dataSets) if (set.entryCount > 0) drawDataSet(canvas, data, set)
        canvas.restore()

        if (drawBorders) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dp(1f)
            paint.color = 0xFF000000.toInt()
            canvas.drawRect(plotLeft, plotTop, plotRight, plotBottom, paint)
        }
    }

    private fun drawAxes(canvas: Canvas, data: LineData) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp(1f)
        paint.color = 0xFFCCCCCC.toInt()
        // Y axes: grid lines, axis lines, labels
        for ((axis, atLeft) in listOf(axisLeft to true, axisRight to false)) {
            if (!axis.isEnabled) continue
            for (v in yLabelValues(axis)) {
                val y = yToPxStatic(v, axis)
                if (axis.isDrawGridLinesEnabled) canvas.drawLine(plotLeft, y, plotRight, y, paint)
                if (axis.isDrawLabelsEnabled) {
                    textPaint.color = axis.textColor
                    textPaint.textSize = sp(axis.textSize)
                    textPaint.textAlign = if (atLeft) Paint.Align.RIGHT else Paint.Align.LEFT
                    canvas.drawText(axis.getFormattedLabel(v), if (atLeft) plotLeft - dp(4f) else plotRight + dp(4f),
                        y + textPaint.textSize / 3, textPaint)
                }
            }
            if (axis.isDrawAxisLineEnabled) {
                val x = if (atLeft) plotLeft else plotRight
                canvas.drawLine(x, plotTop, x, plotBottom, paint)
            }
        }
        // X axis
        if (!xAxis.isEnabled) return
        if (xAxis.isDrawAxisLineEnabled) {
            if (xLabelsAt(XAxis.XAxisPosition.BOTTOM) || !xLabelsAt(XAxis.XAxisPosition.TOP)) canvas.drawLine(plotLeft, plotBottom, plotRight, plotBottom, paint)
            if (xLabelsAt(XAxis.XAxisPosition.TOP)) canvas.drawLine(plotLeft, plotTop, plotRight, plotTop, paint)
        }
        textPaint.color = xAxis.textColor
        textPaint.textSize = sp(xAxis.textSize)
        textPaint.textAlign = Paint.Align.CENTER
        for (v in xLabelValues(data)) {
            val x = xToPx(v, data)
            if (x < plotLeft - 1f || x > plotRight + 1f) continue
            if (xAxis.isDrawGridLinesEnabled) canvas.drawLine(x, plotTop, x, plotBottom, paint)
            if (!xAxis.isDrawLabelsEnabled) continue
            val text = xAxis.getFormattedLabel(v)
            if (text.isEmpty()) continue
            var cx = x
            if (xAxis.isAvoidFirstLastClippingEnabled) {
                val half = textPaint.measureText(text) / 2
                cx = cx.coerceIn(half, (width - half).coerceAtLeast(half))
            }
            // TOP_INSIDE and BOTTOM_INSIDE draw no labels here; the library draws them inside the
            // plot.
            if (xLabelsAt(XAxis.XAxisPosition.BOTTOM)) canvas.drawText(text, cx, plotBottom + dp(4f) + textPaint.textSize, textPaint)
            if (xLabelsAt(XAxis.XAxisPosition.TOP)) canvas.drawText(text, cx, plotTop - dp(4f), textPaint)
        }
    }

    private fun yToPxStatic(v: Float, axis: YAxis): Float {
        val range = (axis.axisMaximum - axis.axisMinimum).let { if (it == 0f) 1f else it }
        return plotBottom - (v - axis.axisMinimum) / range * (plotBottom - plotTop)
    }

    private fun drawDataSet(canvas: Canvas, data: LineData, set: LineDataSet) {
        val pts = set.entries.sortedBy { it.x }.map { xToPx(it.x, data) to yToPx(it.y) }
        val line = Path()
        line.moveTo(pts[0].first, pts[0].second)
        for (i in 1 until pts.size) {
            val (x0, y0) = pts[i - 1]
            val (x1, y1) = pts[i]
            when (set.mode) {
                LineDataSet.Mode.LINEAR -> line.lineTo(x1, y1)
                LineDataSet.Mode.STEPPED -> { line.lineTo(x1, y0); line.lineTo(x1, y1) }
                // Both curve modes draw the same midpoint curve; the library's CUBIC_BEZIER
                // smooths with neighbouring points and the cubic intensity.
                LineDataSet.Mode.CUBIC_BEZIER, LineDataSet.Mode.HORIZONTAL_BEZIER -> {
                    val mx = (x0 + x1) / 2
                    line.cubicTo(mx, y0, mx, y1, x1, y1)
                }
            }
        }

        if (set.isDrawFilledEnabled) {
            // Without a formatter this fills to zero kept within the left axis range; the
            // library's default formatter picks a level from the signs of the data.
            val fillValue = set.fillFormatter?.getFillLinePosition(set, this)
                ?: 0f.coerceIn(axisLeft.axisMinimum, axisLeft.axisMaximum)
            val fillY = yToPxStatic(fillValue, axisLeft)
            val fill = Path(line).apply {
                lineTo(pts.last().first, fillY)
                lineTo(pts.first().first, fillY)
                close()
            }
            val drawable = set.fillDrawable
            if (drawable != null) {
                canvas.save()
                canvas.clipPath(fill)
                drawable.setBounds(pts.first().first.toInt(), plotTop.toInt(), pts.last().first.toInt(), fillY.toInt())
                drawable.draw(canvas)
                canvas.restore()
            } else {
                paint.style = Paint.Style.FILL
                paint.color = set.fillColor
                // The fill colour's own alpha scales fillAlpha here; the library replaces that
                // alpha with fillAlpha.
                paint.alpha = set.fillAlpha * (set.fillColor ushr 24) / 255
                canvas.drawPath(fill, paint)
            }
        }

        if (set.lineWidth > 0f) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = dp(set.lineWidth)
            paint.color = set.color
            canvas.drawPath(line, paint)
        }

        val radius = dp(set.circleRadius)
        if (set.isDrawCirclesEnabled) {
            paint.style = Paint.Style.FILL
            for ((x, y) in pts) {
                paint.color = set.circleColor
                canvas.drawCircle(x, y, radius, paint)
                if (set.isDrawCircleHoleEnabled && set.circleHoleRadius < set.circleRadius) {
                    paint.color = set.circleHoleColor
                    canvas.drawCircle(x, y, dp(set.circleHoleRadius), paint)
                }
            }
        }

        if (set.isDrawValuesEnabled) {
            textPaint.color = set.valueTextColor
            textPaint.textSize = sp(set.valueTextSize)
            textPaint.textAlign = Paint.Align.CENTER
            val sorted = set.entries.sortedBy { it.x }
            for (i in pts.indices) {
                val lift = (if (set.isDrawCirclesEnabled) radius else 0f) + dp(4f)
                canvas.drawText(set.formatValue(sorted[i].y), pts[i].first, pts[i].second - lift, textPaint)
            }
        }
    }
}
