/*
 * Clips the drawn picture to a rounded rectangle. The path is rebuilt whenever the view's size
 * changes, and each draw clips to it before the image is painted.
 */
package com.braredor.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose picture is clipped to corners of 8dp.
 */
class RoundCornerImageView : AppCompatImageView {

    /**
     * Corner radius in pixels, fixed at construction. For example, 8dp at density 3 is 24px.
     */
    private val radius = 8f * resources.displayMetrics.density
    private val clipPath = Path()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clipPath.reset()
        clipPath.addRoundRect(RectF(0f, 0f, w.toFloat(), h.toFloat()), radius, radius, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        val saveCount = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        // Restoring to the saved count lifts the clip, so drawing done after onDraw is not
        // clipped.
        canvas.restoreToCount(saveCount)
    }
}
