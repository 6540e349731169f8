package com.braredor.common.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * A TextView whose background is a rounded shape with a fill colour and a stroke colour set from
 * code. A shape background from the layout is kept (with its corners) and recoloured; any other
 * background is replaced by a shape with 8dp corners at the first colour change.
 */
class CustomTextView : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    fun setSolidColor(color: Int) {
        shapeBackground().setColor(color)
    }

    /**
     * Sets the stroke colour; the stroke is 1dp wide.
     */
    fun setStrokeColorAndWidth(color: Int) {
        shapeBackground().setStroke(dp(1f), color)
    }

    private fun shapeBackground(): GradientDrawable {
        val current = background
        if (current is GradientDrawable) {
            // mutate() keeps a drawable shared with other views from changing with this one.
            return current.mutate() as GradientDrawable
        }
        return GradientDrawable().apply {
            cornerRadius = dp(8f).toFloat()
        }.also { background = it }
    }

    private fun dp(value: Float): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
}
