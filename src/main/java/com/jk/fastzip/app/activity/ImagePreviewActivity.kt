/*
 * Shows one file full screen, as an image loaded by Glide when its type is IMAGE and as looping
 * video otherwise. initView reads the type, path and URI text from the intent's bundle. initData
 * defers rendering with a post until the views are attached. onDestroy stops playback.
 */
package com.jk.fastzip.app.activity

import android.view.View

import com.bumptech.glide.Glide
import com.jk.fastzip.app.databinding.ActivityImagePreviewBinding
import com.jk.fastzip.app.utils.FileQueryHelper
import com.jk.fastzip.app.utils.VideoPlaybackHelper
import com.jk.fastzip.app.utils.VipManager
import com.braredor.common.Constant
import com.braredor.common.activity.BaseActivity

class ImagePreviewActivity : BaseActivity<ActivityImagePreviewBinding>(ActivityImagePreviewBinding::inflate) {

    private var currentType: String? = ""
    private var filePath: String? = ""
    private var fileUriText: String? = ""

    override fun initView() {
        if (VipManager.isVipIntercept(this)) {
            // Screen recording is allowed exactly when VipManager.isVipIntercept returns false.
            isCanScreenRecording = false
        } else {
            isCanScreenRecording = true
        }
        // With no bundle, all three fields keep their initial values and rendering still runs with
        // them.
        val bundle = intent.getBundleExtra(Constant.BUNDLE) ?: return
        currentType = bundle.getString(Constant.FILE_TYPE)
        filePath = bundle.getString(Constant.FILE_PATH)
        fileUriText = bundle.getString(Constant.FILE_URI)
    }

    override fun initData() {
        binding.root.post {
            renderPreviewContent()
        }
    }

    override fun initListener() {
        binding.ivBack.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        VideoPlaybackHelper.stop(binding.videoView)
        super.onDestroy()
    }

    private fun renderPreviewContent() {
        // The posted runnable may run after the activity has begun closing, so it stops then.
        if (isFinishing || isDestroyed) return
        val uri = FileQueryHelper.resolveUri(fileUriText, filePath)
        // Any type other than IMAGE, including null, takes the video branch.
        if (currentType == Constant.IMAGE) {
            binding.ivPreview.visibility = View.VISIBLE
            binding.videoView.visibility = View.GONE
            Glide.with(this)
                .load(uri ?: filePath)
                .into(binding.ivPreview)
        } else {
            binding.ivPreview.visibility = View.GONE
            binding.videoView.visibility = View.VISIBLE
            // Uses the video view's parent as the container, or the root when that parent is not a
            // View.
            val previewRoot = (binding.videoView.parent as? View) ?: binding.root
            VideoPlaybackHelper.playFileItem(
                videoView = binding.videoView,
                parentView = previewRoot,
                filePath = filePath,
                fileUriText = fileUriText,
                loop = true
            )
        }
    }
}
