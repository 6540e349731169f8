// A stand-in for the library ShadowLayout (com.lihang): a FrameLayout with a rounded background and
// stroke (no shadow).
package com.lihang

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

class ShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val layoutDrawable = GradientDrawable().apply { cornerRadius = 10 * density }

    fun setStrokeColor(color: Int) {
        layoutDrawable.setStroke((1 * density).toInt().coerceAtLeast(1), color)
        background = layoutDrawable
    }

    fun setLayoutBackground(color: Int) {
        layoutDrawable.setColor(color)
        background = layoutDrawable
    }
}
