// Stand-in for the chart library's Chart base view (data, axes, legend, description, animation); called members only.
package com.github.mikephil.charting.charts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.utils.ViewPortHandler

/** A plain view that draws its [data] on a Canvas; subclasses draw the plot in [drawChart]. */
abstract class Chart<T : ChartData<*>> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val viewPortHandler = ViewPortHandler()

    /** Setting the data fits the axes to it and redraws. */
    var data: T? = null
        set(value) {
            field = value
            if (value != null) onDataChanged(value)
            invalidate()
        }

    /** Animation phase of the values (0 = drawn at the axis minimum, 1 = drawn in full). */
    protected var phaseY = 1f
        private set

    protected var isTouchEnabledValue = true
        private set
    protected var isDrawMarkersEnabled = true
        private set

    private var animator: ValueAnimator? = null

    protected val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setTouchEnabled(enabled: Boolean) { isTouchEnabledValue = enabled }

    /** Markers (a view shown on a touched value) are not drawn by this stand-in; the flag is kept. */
    fun setDrawMarkers(enabled: Boolean) { isDrawMarkersEnabled = enabled }

    /** Grows the values from the axis minimum to their place over [durationMillis]. */
    fun animateY(durationMillis: Int) {
        animator?.cancel()
        if (durationMillis <= 0) {
            phaseY = 1f
            invalidate()
            return
        }
        phaseY = 0f
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis.toLong()
            addUpdateListener { phaseY = it.animatedValue as Float; invalidate() }
            start()
        }
        invalidate()
    }

    protected abstract fun onDataChanged(data: T)

    /** Draws the plot inside the view, leaving [bottomReserve] pixels at the bottom for the legend. */
    protected abstract fun drawChart(canvas: Canvas, data: T, bottomReserve: Float)

    /** Label and colour of each data set, for the legend. */
    protected abstract fun legendEntries(data: T): List<Pair<String, Int>>

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!isTouchEnabledValue) return false
        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val d = data ?: return
        val legendItems = if (legend.isEnabled) legendEntries(d).filter { it.first.isNotEmpty() } else emptyList()
        val legendHeight = if (legendItems.isEmpty()) 0f else sp(legend.textSize) + dp(8f)
        drawChart(canvas, d, legendHeight)
        if (legendItems.isNotEmpty()) drawLegend(canvas, legendItems)
        if (description.isEnabled && description.text.isNotEmpty()) {
            textPaint.color = description.textColor
            textPaint.textSize = sp(description.textSize)
            textPaint.textAlign = Paint.Align.RIGHT
            canvas.drawText(description.text, width - dp(4f), height - dp(4f), textPaint)
        }
    }

    private fun drawLegend(canvas: Canvas, items: List<Pair<String, Int>>) {
        textPaint.color = legend.textColor
        textPaint.textSize = sp(legend.textSize)
        textPaint.textAlign = Paint.Align.LEFT
        val box = textPaint.textSize * 0.8f
        val baseline = height - dp(4f)
        var x = dp(4f)
        for ((label, color) in items) {
            paint.style = Paint.Style.FILL
            paint.color = color
            canvas.drawRect(x, baseline - box, x + box, baseline, paint)
            x += box + dp(4f)
            canvas.drawText(label, x, baseline, textPaint)
            x += textPaint.measureText(label) + dp(8f)
        }
    }

    protected fun dp(v: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, resources.displayMetrics)

    protected fun sp(v: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, resources.displayMetrics)
}
