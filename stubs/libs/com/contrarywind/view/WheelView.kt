// Stand-in for the wheel picker's WheelView (a scrollable text wheel over an adapter); called members only.
package com.contrarywind.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.listener.OnItemSelectedListener
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Shows [VISIBLE_ITEMS] items of its adapter as text, the current one in the middle.
 * Dragging moves the items; on release the wheel settles on the nearest item, and a tap
 * on another row moves to it. The listener hears of every change of the current item.
 */
open class WheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var wheelAdapter: WheelAdapter<*>? = null
    private var current = 0
    private var cyclic = true
    private var colorCenter = 0xFF2A2A2A.toInt()
    private var colorOut = 0xFFA8A8A8.toInt()
    private var alphaGradient = false
    private var listener: OnItemSelectedListener? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = sp(15f)
    }
    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFD5D5D5.toInt() }

    // touch state
    private var downY = 0f
    private var offset = 0f
    private var moved = false

    private val itemHeight: Float get() = paint.textSize * 2.2f

    /** The adapter, as a property; [setAdapter] does the same. */
    var adapter: WheelAdapter<*>?
        @JvmName("adapterValue") get() = wheelAdapter
        @JvmName("assignAdapter") set(value) = setAdapter(value)

    /** Replaces the items; the current item is kept when it still exists, else moved to the last one. */
    fun setAdapter(adapter: WheelAdapter<*>?) {
        wheelAdapter = adapter
        offset = 0f
        val count = adapter?.itemsCount ?: 0
        if (count > 0 && current >= count) select(count - 1) else if (count == 0) current = 0
        requestLayout()
        invalidate()
    }

    /** Index of the item in the middle. Setting it (clamped to the items) tells the listener if it changed. */
    var currentItem: Int
        get() = current
        set(value) {
            offset = 0f
            select(value)
            invalidate()
        }

    fun setCyclic(cyclic: Boolean) { this.cyclic = cyclic; invalidate() }
    fun setTextColorCenter(color: Int) { colorCenter = color; invalidate() }
    fun setTextColorOut(color: Int) { colorOut = color; invalidate() }
    /** Text size in sp. */
    fun setTextSize(size: Float) { if (size > 0f) { paint.textSize = sp(size); requestLayout(); invalidate() } }
    /** Fades the items with their distance from the middle. */
    fun setAlphaGradient(enabled: Boolean) { alphaGradient = enabled; invalidate() }
    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) { this.listener = listener }

    private val count: Int get() = wheelAdapter?.itemsCount ?: 0

    /** Moves to [index] (wrapped when cyclic, else clamped) and notifies on change. */
    private fun select(index: Int) {
        val n = count
        val target = when {
            n == 0 -> index.coerceAtLeast(0)
            cyclic -> ((index % n) + n) % n
            else -> index.coerceIn(0, n - 1)
        }
        if (target == current) return
        current = target
        listener?.onItemSelected(target)
    }

    private fun textAt(index: Int): String? {
        val n = count
        if (n == 0) return null
        val i = if (cyclic) ((index % n) + n) % n else index
        if (i !in 0 until n) return null
        return wheelAdapter?.getItem(i)?.toString()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wanted = (itemHeight * VISIBLE_ITEMS).roundToInt()
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize(wanted, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f
        val h = itemHeight
        // dividers around the middle row
        canvas.drawLine(0f, centerY - h / 2, width.toFloat(), centerY - h / 2, dividerPaint)
        canvas.drawLine(0f, centerY + h / 2, width.toFloat(), centerY + h / 2, dividerPaint)
        val shift = (offset / h).toInt()
        val rest = offset - shift * h
        val half = VISIBLE_ITEMS / 2 + 1
        for (k in -half..half) {
            val index = current - shift + k
            val text = textAt(index) ?: continue
            val y = centerY + k * h + rest
            val distance = abs(y - centerY) / h
            paint.color = if (distance < 0.5f) colorCenter else colorOut
            if (alphaGradient) paint.alpha = (255 * (1f - distance / (half + 1))).toInt().coerceIn(0, 255)
            canvas.drawText(text, width / 2f, y - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                downY = event.y
                moved = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = event.y - downY
                if (abs(dy) > itemHeight / 4) moved = true
                if (moved) { offset = limit(dy); invalidate() }
            }
            MotionEvent.ACTION_UP -> {
                val steps = if (moved) -(offset / itemHeight).roundToInt()
                            else ((event.y - height / 2f) / itemHeight).roundToInt()
                offset = 0f
                select(current + steps)
                invalidate()
            }
            MotionEvent.ACTION_CANCEL -> { offset = 0f; invalidate() }
        }
        return true
    }

    /** Without wrapping, a drag can't move past the first or last item. */
    private fun limit(dy: Float): Float {
        if (cyclic || count == 0) return dy
        val maxDown = current * itemHeight
        val maxUp = (count - 1 - current) * itemHeight
        return dy.coerceIn(-maxUp, maxDown)
    }

    private fun sp(v: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, resources.displayMetrics)

    companion object {
        const val VISIBLE_ITEMS = 7
    }
}
