/*
 * Draws a spinner of 16 radial lines around the view's centre, each fainter than the one before.
 * It animates by redrawing every 60 ms with the start angle stepped back one line. Both
 * constructors set default padding and paint and then call init, which overrides colour and
 * padding from the ProgressView styleable attributes.
 */
package com.jh352160.basic.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.jh352160.basic.R
import com.jh352160.basic.ktx.dip2px
import kotlin.math.cos
import kotlin.math.sin

class ProgressView : View {
    private val lineNum = 16
    private var rotateAngle = 0.0
    /**
     * Radius in pixels where each line starts, which leaves an empty hole in the middle.
     */
    var linePadding: Int = 0
    private val linePaint: Paint

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        this.linePadding = dip2px(getContext(), 10f)
        this.linePaint =Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.style = Paint.Style.STROKE
            this.color = Color.WHITE
            this.strokeWidth = dip2px(getContext(), 2.5f).toFloat()
            this.strokeCap = Paint.Cap.ROUND
        }
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        this.linePadding = dip2px(getContext(), 10f)
        this.linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.style = Paint.Style.STROKE
            this.color = Color.WHITE
            this.strokeWidth = dip2px(getContext(), 2.5f).toFloat()
            this.strokeCap = Paint.Cap.ROUND
        }
        init(attrs)
    }

    fun init(attrs: AttributeSet?) {
        val array = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressView)
        val color = array.getColor(R.styleable.ProgressView_color, Color.WHITE)
        this.linePadding = array.getDimension(
            R.styleable.ProgressView_linePadding,
            dip2px(getContext(), 10f).toFloat()
        ).toInt()
        this.linePaint.setColor(color)
        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val min = Math.min(width, height)
        // The outer radius is half the smaller side minus a 6 dp margin converted by dip2px.
        val size = (min - dip2px(getContext(), 6f)) / 2
        // min2 works out equal to size, so every line ends at the outer radius.
        val min2 = size - linePadding + linePadding
        val width2 = getWidth() / 2
        val height2 = getHeight() / 2
        val angleAll = 6.283185307179586 / lineNum
        var angle = rotateAngle
        var alpha = 255
        // Alpha falls by 255/15 = 17 per line, so the 16 lines run from 255 down to exactly 0.
        val alphaPer = 255 / (lineNum - 1)
        for (index in 0 .. (lineNum-1)) {
            val startX = width2.toDouble() + linePadding * cos(angle)
            // The y offset is subtracted because screen y grows downward, so a growing angle moves
            // counter-clockwise on screen.
            val startY = height2.toDouble() - linePadding * sin(angle)
            val stopX = width2.toDouble() + min2 * cos(angle)
            val stopY = height2.toDouble() - min2 * sin(angle)
            this.linePaint.alpha = (alpha)
            canvas?.drawLine(startX.toFloat(), startY.toFloat(), stopX.toFloat(), stopY.toFloat(), this.linePaint)
            angle += angleAll
            alpha -= alphaPer
        }
        // Rotate by one line step and redraw to animate the spinner
        postDelayed({
            // Stepping back 2π/16 (22.5°) turns the pattern clockwise with the brightest line
            // leading, one full turn per 16 frames, or about 960 ms.
            rotateAngle -= 6.283185307179586 / lineNum
            invalidate()
        }, 60L)
    }

    fun setLineWidth(width: Float) {
        this.linePaint.strokeWidth = width
    }
}
