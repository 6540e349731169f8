/*
 * Plays a local video in a VideoView and resizes the view to fit its parent while keeping the
 * video's aspect ratio. playFileItem installs prepared, completion and error listeners before it
 * sets the source and starts playback. stop ends playback and clears those listeners, so call it
 * before reusing the view. Resizing happens once the player reports the video's dimensions and the
 * parent has been laid out.
 */
package com.jk.fastzip.app.utils

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.core.view.doOnLayout

object VideoPlaybackHelper {

    private const val TAG = "VideoPlaybackHelper"

    fun playFileItem(
        videoView: VideoView,
        parentView: View,
        filePath: String?,
        fileUriText: String?,
        loop: Boolean,
        onPrepared: (() -> Unit)? = null,
        onCompletion: (() -> Unit)? = null,
        onError: (() -> Unit)? = null
    ) {
        // When no URI comes back, the raw file path is used instead.
        val uri = FileQueryHelper.resolveUri(fileUriText, filePath)
        videoView.visibility = View.VISIBLE
        videoView.setOnPreparedListener { mediaPlayer ->
            mediaPlayer.isLooping = loop
            applyVideoSize(videoView, parentView, mediaPlayer.videoWidth, mediaPlayer.videoHeight)
            onPrepared?.invoke()
        }
        videoView.setOnCompletionListener {
            if (!loop) {
                // Without looping, playback returns near the start and pauses, so the view is left
                // at the beginning.
                videoView.seekTo(1)
                videoView.pause()
            }
            onCompletion?.invoke()
        }
        videoView.setOnErrorListener { _, what, extra ->
            Log.e(TAG, "video play failed: what=$what extra=$extra uri=$uri path=$filePath")
            onError?.invoke()
            // Returning false leaves the error unhandled, so VideoView's default error handling
            // still runs after the callback.
            false
        }

        if (uri != null) {
            videoView.setVideoURI(uri)
        } else {
            videoView.setVideoPath(filePath)
        }
        videoView.start()
    }

    fun stop(videoView: VideoView) {
        // Any exception from stopPlayback is ignored so the listeners below are always cleared.
        try {
            videoView.stopPlayback()
        } catch (_: Throwable) {
        }
        videoView.setOnPreparedListener(null)
        videoView.setOnCompletionListener(null)
        videoView.setOnErrorListener(null)
    }

    private fun applyVideoSize(
        videoView: VideoView,
        parentView: View,
        videoWidth: Int,
        videoHeight: Int
    ) {
        // Dimensions of zero or less (for example, a video that reports no size) leave the current
        // layout unchanged.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return
        }

        // doOnLayout runs immediately if the parent is already laid out; otherwise it waits for
        // the next layout pass.
        parentView.doOnLayout {
            var containerWidth = parentView.width
            var containerHeight = parentView.height
            if (containerWidth <= 0 || containerHeight <= 0) {
                return@doOnLayout
            }

            // For a 1080x1920 container and a 1920x1080 video, the fitted height is 607, so the
            // view becomes 1080x607. For a 1080x600 container and a 1080x1920 video, the fitted
            // height of 1920 is too tall, so the width becomes 337 and the view becomes 337x600.
            val fitWidthHeight = (containerWidth / videoWidth.toFloat() * videoHeight).toInt()
            if (fitWidthHeight > containerHeight) {
                containerWidth = (videoWidth * (containerHeight / videoHeight.toFloat())).toInt()
            } else {
                containerHeight = fitWidthHeight
            }

            // Only MarginLayoutParams are adjusted; with any other kind, the view keeps its size.
            val layoutParams = videoView.layoutParams as? ViewGroup.MarginLayoutParams ?: return@doOnLayout
            layoutParams.width = containerWidth
            layoutParams.height = containerHeight
            videoView.layoutParams = layoutParams
        }
    }
}
