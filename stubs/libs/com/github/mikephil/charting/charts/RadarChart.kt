// Stand-in for the chart library's RadarChart (a view drawing radar data sets on a Canvas); called members only.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.RadarData
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** Draws a web (spokes and rings) and each data set as a polygon whose corners lie on the spokes. */
class RadarChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : Chart<RadarData>(context, attrs) {

    /** The radial axis: its minimum sits at the centre, its maximum on the outer ring. */
    val yAxis = YAxis()

    var webColor: Int = 0xFF7A7A7A.toInt()
    var webColorInner: Int = 0xFF7A7A7A.toInt()
    /** Spoke width in dp. */
    var webLineWidth: Float = 1.5f
    /** Ring width in dp. */
    var webLineWidthInner: Float = 0.75f

    override fun onDataChanged(data: RadarData) {
        yAxis.fitTo(min(0f, data.yMin), data.yMax)
    }

    override fun legendEntries(data: RadarData) = data.dataSets.map { it.label to it.color }

    override fun drawChart(canvas: Canvas, data: RadarData, bottomReserve: Float) {
        val n = data.maxEntryCount
        if (n == 0) return
        val showLabels = xAxis.isEnabled && xAxis.isDrawLabelsEnabled
        textPaint.textSize = sp(xAxis.textSize)
        val labels = List(n) { xAxis.getFormattedLabel(it.toFloat()) }
        val margin = if (showLabels) labels.maxOf { textPaint.measureText(it) }.coerceAtLeast(textPaint.textSize) + dp(4f) else dp(4f)
        val cx = width / 2f
        val cy = (height - bottomReserve) / 2f
        val radius = min(cx, cy) - margin
        if (radius <= 0f) return

        fun angle(i: Int) = Math.toRadians(-90.0 + 360.0 * i / n)
        fun point(i: Int, r: Float) = (cx + r * cos(angle(i))).toFloat() to (cy + r * sin(angle(i))).toFloat()
        fun ratio(v: Float): Float {
            val range = (yAxis.axisMaximum - yAxis.axisMinimum).let { if (it == 0f) 1f else it }
            return ((v - yAxis.axisMinimum) / range).coerceAtLeast(0f)
        }

        // web: spokes, then one ring per radial label step
        paint.style = Paint.Style.STROKE
        // Spokes and rings are drawn opaque here; the library applies its web alpha, 150 by
        // default.
        paint.color = webColor
        paint.strokeWidth = dp(webLineWidth)
        for (i in 0 until n) {
            val (x, y) = point(i, radius)
            canvas.drawLine(cx, cy, x, y, paint)
        }
        paint.color = webColorInner
        paint.strokeWidth = dp(webLineWidthInner)
        val rings = yAxis.labelCount.coerceAtLeast(2)
        for (k in 1 until rings) {
            val r = radius * k / (rings - 1)
            val ring = Path()
            for (i in 0 until n) {
                val (x, y) = point(i, r)
                if (i == 0) ring.moveTo(x, y) else ring.lineTo(x, y)
            }
            ring.close()
            canvas.drawPath(ring, paint)
        }

        // data sets
        for (set in data.dataSets) {
            if (set.entryCount == 0) continue
            val pts = set.entries.mapIndexed { i, e -> point(i, radius * ratio(e.y) * phaseY) }
            val shape = Path()
            pts.forEachIndexed { i, (x, y) -> if (i == 0) shape.moveTo(x, y) else shape.lineTo(x, y) }
            shape.close()
            if (set.isDrawFilledEnabled) {
                val drawable = set.fillDrawable
                if (drawable != null) {
                    canvas.save()
                    canvas.clipPath(shape)
                    drawable.setBounds((cx - radius).toInt(), (cy - radius).toInt(), (cx + radius).toInt(), (cy + radius).toInt())
                    drawable.draw(canvas)
                    canvas.restore()
                } else {
                    paint.style = Paint.Style.FILL
                    paint.color = set.fillColor
                    // Multiplies fillAlpha by the colour's own alpha; the library replaces the
                    // colour's alpha with fillAlpha.
                    paint.alpha = set.fillAlpha * (set.fillColor ushr 24) / 255
                    canvas.drawPath(shape, paint)
                }
            }
            if (set.lineWidth > 0f) {
                paint.style = Paint.Style.STROKE
                paint.color = set.color
                paint.strokeWidth = dp(set.lineWidth)
                canvas.drawPath(shape, paint)
            }
            if (set.isDrawValuesEnabled) {
                textPaint.color = set.valueTextColor
                textPaint.textSize = sp(set.valueTextSize)
                textPaint.textAlign = Paint.Align.CENTER
                pts.forEachIndexed { i, (x, y) -> canvas.drawText(set.formatValue(set.entries[i].y), x, y - dp(4f), textPaint) }
            }
        }

        // radial labels along the first spoke
        if (yAxis.isEnabled && yAxis.isDrawLabelsEnabled) {
            textPaint.color = yAxis.textColor
            textPaint.textSize = sp(yAxis.textSize)
            textPaint.textAlign = Paint.Align.LEFT
            for (k in 0 until rings) {
                val v = yAxis.axisMinimum + (yAxis.axisMaximum - yAxis.axisMinimum) * k / (rings - 1)
                canvas.drawText(yAxis.getFormattedLabel(v), cx + dp(2f), cy - radius * k / (rings - 1), textPaint)
            }
        }

        // spoke labels
        if (showLabels) {
            textPaint.color = xAxis.textColor
            textPaint.textSize = sp(xAxis.textSize)
            textPaint.textAlign = Paint.Align.CENTER
            for (i in 0 until n) {
                val (x, y) = point(i, radius + margin / 2)
                canvas.drawText(labels[i], x, y + textPaint.textSize / 3, textPaint)
            }
        }
    }
}
