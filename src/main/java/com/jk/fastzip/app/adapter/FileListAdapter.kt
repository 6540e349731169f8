/*
 * Shows a list of file items as cards in a RecyclerView, with separate layouts for audio, archive
 * and everything else. submit replaces the whole list and decides whether the first row should
 * blink, while append adds rows at the end. getItemViewType picks a layout from each item's type,
 * and the view holders fill in the selection icon, size, name or thumbnail. Archive holders share
 * the highlight flag with the adapter. They run a blink animation on row 0, and onHighlightFinish
 * is called once that blink completes without being cancelled.
 */
package com.jk.fastzip.app.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jk.fastzip.app.R
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.bean.FileType
import com.jk.fastzip.app.utils.FileQueryHelper
import com.braredor.common.utils.DisplayUtils
import com.braredor.common.view.RoundCornerImageView
import com.lihang.ShadowLayout

/**
 * onItemClick fires for a row tap, and also for a tap on the select icon in image and archive
 * rows; onImageClick fires only for a thumbnail tap.
 */
class FileListAdapter(private val onItemClick: (com.jk.fastzip.app.bean.FileItem) -> Unit = {},private val onImageClick: (com.jk.fastzip.app.bean.FileItem) -> Unit = {},private val onHighlightFinish: () -> Unit={}) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The adapter owns this list, and callers' lists are copied into it, so later changes to a
    // passed-in list don't reach the adapter.
    private val items = mutableListOf<FileItem>()
    // Only submit changes this flag; ZipVH.bind reads it for position 0 on every bind.
    private var highlightFirstRow = false

    fun submit(list: List<FileItem>, isShowAnima: Boolean) {
        items.clear()
        items.addAll(list)
        highlightFirstRow = isShowAnima
        // A full refresh is used because every row may have changed.
        notifyDataSetChanged()
    }

    // Appended rows are announced as a range starting at the old size, e.g. 10 existing items plus
    // 5 new gives notifyItemRangeInserted(10, 5); an empty list returns early so no zero-length
    // change is reported.
    fun append(list: List<FileItem>) {
        if (list.isEmpty()) return
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // A stored currentType wins; otherwise the type is derived through FileQueryHelper,
        // falling back to OTHER when it yields nothing.
        val type = item.currentType ?: inferFileType(item)
        return when (type) {
            FileType.IMAGE -> VT_IMAGE
            FileType.VIDEO -> VT_VIDEO
            FileType.AUDIO -> VT_AUDIO
            FileType.ZIP -> VT_ZIP
            else -> VT_OTHER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Image, video and other types all use the image layout, and ImageVH chooses between a
        // full image and a video frame itself.
        return when (viewType) {
            VT_AUDIO -> AudioVH(inflater.inflate(R.layout.item_file_audio, parent, false))
            VT_ZIP -> ZipVH(inflater.inflate(R.layout.item_file_zip, parent, false))
            else -> ImageVH(inflater.inflate(R.layout.item_file_image, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Listeners are set on every bind because holders are recycled and must capture the
        // current item.
        holder.itemView.setOnClickListener { onItemClick(item) }
        // onCreateViewHolder creates only these three holder types, so no other branch is needed.
        when (holder) {
            is ImageVH -> holder.bind(item)
            is AudioVH -> holder.bind(item)
            is ZipVH -> holder.bind(item)
        }
    }

    override fun getItemCount(): Int = items.size

    private fun inferFileType(item: FileItem): FileType {
        return FileQueryHelper.typeFromFileItem(item)?.fileType ?: FileType.OTHER
    }

    inner class ImageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val mContext= itemView.context
        private val ivImg = itemView.findViewById<RoundCornerImageView>(R.id.iv_img)
        private val ivSelect = itemView.findViewById<ImageView>(R.id.iv_select)
        private val tvSize = itemView.findViewById<TextView>(R.id.tv_size)

        fun bind(item: FileItem) {
            if (item.isCheck){
                ivSelect.setImageResource(R.mipmap.ic_item_select)
            }else{
                ivSelect.setImageResource(R.mipmap.ic_item_unselect)
            }
            ivSelect.setOnClickListener {
                onItemClick(item)
            }
            ivImg.setOnClickListener {
                onImageClick(item)
            }
            // A missing size is shown as "-".
            tvSize.text = item.sizeBytes?.let { FileQueryHelper.formatBytes(it) } ?: "-"
            val cornerOption = RequestOptions()
                .transform(CenterInside(), RoundedCorners(DisplayUtils.dip2px(mContext, 8f)))
            // A content uri is preferred over the file path as the Glide source.
            val glideModel: Any? = item.uri ?: item.fullPath
            // The type is resolved the same way as in getItemViewType, so video and other files
            // take the frame branch.
            if ((item.currentType ?: inferFileType(item)) == FileType.IMAGE) {
                Glide.with(mContext)
                    .load(glideModel)
                    .apply(cornerOption)
                    .into(ivImg)
            } else {
                // Non-image files (e.g. video) show a frame as thumbnail
                Glide.with(mContext)
                    .asBitmap()
                    .load(glideModel)
                    .apply(cornerOption.frame(1_000_000).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(ivImg)
            }
        }
    }

    inner class AudioVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName= itemView.findViewById<TextView>(R.id.tv_name)
        private val ivSelect = itemView.findViewById<ImageView>(R.id.iv_select)
        private val tvSize = itemView.findViewById<TextView>(R.id.tv_size)
        /**
         * No select-icon listener is set here, so taps reach onItemClick only through the row
         * listener.
         */
        fun bind(item: FileItem) {
            if (item.isCheck){
                ivSelect.setImageResource(R.mipmap.ic_item_select)
            }else{
                ivSelect.setImageResource(R.mipmap.ic_item_w_unselect)
            }
            tvName.text=item.name
            tvSize.text = FileQueryHelper.formatDuration(item.durationMs)
        }
    }

    inner class ZipVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName= itemView.findViewById<TextView>(R.id.tv_name)
        private val tvSize = itemView.findViewById<TextView>(R.id.tv_size)
        private val tvTime = itemView.findViewById<TextView>(R.id.tv_time)
        private val ivSelect = itemView.findViewById<ImageView>(R.id.iv_select)
        private val rootLayout = itemView.findViewById<ShadowLayout>(R.id.rootLayout)
        private var highlightAnimator: ValueAnimator? = null
        /**
         * This holds the path of the item whose blink is current, and animator callbacks compare
         * against it so that a stale animation cannot repaint a rebound row.
         */
        private var animatingPath: String? = null
        fun bind(item: FileItem) {
            if (item.isCheck){
                ivSelect.setImageResource(R.mipmap.ic_item_select)
            }else{
                ivSelect.setImageResource(R.mipmap.ic_item_w_unselect)
            }
            ivSelect.setOnClickListener {
                onItemClick(item)
            }
            tvName.text=item.name
            tvTime.text = FileQueryHelper.formatDateTime(item.createdAtMs)
            tvSize.text = item.sizeBytes?.let { FileQueryHelper.formatBytes(it) } ?: "-"
            // Only the first row blinks, and only after a submit that asked for it; fullPath must
            // be non-null here. Any other row stops a blink this recycled holder may still be
            // running and clears its highlight colors.
            if (position == 0&&highlightFirstRow) {
                startHighlightAnimation(item.fullPath!!)
            } else {
                cancelHighlightAnimation()
                applyNormalState()
            }

        }

        private fun startHighlightAnimation(targetPath: String) {
            // Cancelling first keeps at most one animator per holder.
            cancelHighlightAnimation()
            animatingPath = targetPath
            val white = itemView.context.getColor(R.color.white)
            val showColor = itemView.context.getColor(R.color.color_EEE)
            val accent = itemView.context.getColor(R.color.colorAccent)
            rootLayout.setStrokeColor(accent)
            rootLayout.setLayoutBackground(white)
            // Blink the background between white and the highlight color
            val animator = ValueAnimator.ofObject(
                ArgbEvaluator(),
                white,showColor,white,showColor,white,showColor,white,showColor,white
            ).apply {
                duration = 2000
                addUpdateListener {
                    if (animatingPath == targetPath) {
                        rootLayout.setLayoutBackground(it.animatedValue as Int)
                    }
                }
                addListener(object : AnimatorListenerAdapter() {
                    // onHighlightFinish runs only when this animation is still the current one for
                    // the holder.
                    override fun onAnimationEnd(animation: Animator) {
                        if (animatingPath == targetPath) {
                            applyNormalState()
                            animatingPath = null
                            highlightAnimator = null
                            onHighlightFinish()
                        }
                    }
                })
            }
            animator.start()
            highlightAnimator = animator
        }

        private fun cancelHighlightAnimation() {
            // Listeners are removed before cancel(), because cancel() would otherwise trigger
            // onAnimationEnd and fire onHighlightFinish for an animation that was abandoned.
            highlightAnimator?.removeAllListeners()
            highlightAnimator?.removeAllUpdateListeners()
            highlightAnimator?.cancel()
            highlightAnimator = null
            animatingPath = null
        }

        /**
         * Both the background and the stroke go transparent, undoing the accent stroke and the
         * blink color.
         */
        fun applyNormalState() {
            rootLayout.setLayoutBackground(itemView.context.getColor(com.braredor.common.R.color.transparent))
            rootLayout.setStrokeColor(itemView.context.getColor(com.braredor.common.R.color.transparent))
        }
    }

    companion object {
        /**
         * The image, video and other constants all lead to the same image layout.
         */
        private const val VT_IMAGE = 0
        private const val VT_VIDEO = 1
        private const val VT_AUDIO = 2
        private const val VT_ZIP = 3
        private const val VT_OTHER = 4
    }
}
