package com.braredor.common.view

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that, once started, keeps scrolling by itself a few pixels per frame, for example
 * through an adapter with an endless item count. It stops when it leaves the window.
 */
class AutoPollRecyclerView : RecyclerView {

    private var running = false

    private val autoPollTask = object : Runnable {
        override fun run() {
            if (running) {
                // Only the axis the layout manager scrolls along moves.
                scrollBy(SCROLL_STEP_PX, SCROLL_STEP_PX)
                postDelayed(this, FRAME_DELAY_MS)
            }
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    fun start() {
        stop()
        running = true
        postDelayed(autoPollTask, FRAME_DELAY_MS)
    }

    fun stop() {
        running = false
        removeCallbacks(autoPollTask)
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }

    private companion object {
        const val SCROLL_STEP_PX = 2
        const val FRAME_DELAY_MS = 16L
    }
}
