/*
 * Adapts a list of FileItem into a RecyclerView that shows either one summary row per item or a
 * row layout chosen by each item's file type. Data flows from submit or append into the internal
 * list; getItemViewType picks a view-type code, onCreateViewHolder maps that code to a layout and
 * holder class, and onBindViewHolder fills it. The summary-mode flag overrides per-type selection
 * for every position. All three callbacks receive the bound item: row taps, taps on the image of
 * ImageVH rows, and taps on the select icon.
 */
package com.jk.fastzip.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jk.fastzip.app.R
import com.jk.fastzip.app.bean.FileItem
import com.jk.fastzip.app.utils.FileQueryHelper
import com.braredor.common.utils.DisplayUtils
import com.braredor.common.view.RoundCornerImageView

/**
 * The three callbacks default to no-ops, so a caller can pass only the clicks it cares about.
 */
class FileMangerAdapter(
    private val onItemClick: (FileItem) -> Unit = {},
    private val onImageClick: (FileItem) -> Unit = {},
    private val onActionClick: (FileItem) -> Unit = {}
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The adapter owns this list; submit and append copy elements into it, so later changes to the
    // caller's list do not reach the adapter.
    private val items = ArrayList<FileItem>()
    // When true, every position uses VT_SUMMARY and SummaryVH regardless of file type.
    private var summaryMode = false

    // Replaces all rows and rebinds everything, since old and new positions are not compared.
    fun submit(list: List<FileItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    // Notifies only the inserted range, so existing rows keep their views; with 10 rows and 5
    // appended, start is 10 and rows 10 to 14 are announced. An empty list returns before any
    // notification.
    fun append(list: List<FileItem>) {
        if (list.isEmpty()) return
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    // A real change switches the view type of every row, so a full rebind is needed; setting the
    // same value again does nothing.
    fun setSummaryMode(enabled: Boolean) {
        if (summaryMode == enabled) return
        summaryMode = enabled
        notifyDataSetChanged()
    }

    // The directory check runs before currentType, so a directory is always VT_FOLDER even if its
    // currentType is set. Otherwise an explicit currentType wins over the inferred one, and
    // unmapped types fall to VT_OTHER.
    override fun getItemViewType(position: Int): Int {
        if (summaryMode) return VT_SUMMARY
        val item = items[position]
        if (item.isDirectory) return VT_FOLDER
        val baseType = item.currentType ?: inferFileType(item)
        return when (baseType) {
            com.jk.fastzip.app.bean.FileType.IMAGE -> VT_IMAGE
            com.jk.fastzip.app.bean.FileType.VIDEO -> VT_VIDEO
            com.jk.fastzip.app.bean.FileType.AUDIO -> VT_AUDIO
            com.jk.fastzip.app.bean.FileType.ZIP -> VT_ZIP
            com.jk.fastzip.app.bean.FileType.FOLDER -> VT_FOLDER
            else -> VT_OTHER
        }
    }

    // VT_IMAGE and VT_VIDEO share ImageVH; folders and zips share the zip layout but bind through
    // different holders.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VT_SUMMARY -> SummaryVH(
                inflater.inflate(
                    R.layout.item_file_summary,
                    parent,
                    false
                )
            )

            VT_IMAGE,
            VT_VIDEO,
            -> ImageVH(inflater.inflate(R.layout.item_file_image, parent, false))

            VT_AUDIO -> AudioVH(inflater.inflate(R.layout.item_file_audio, parent, false))
            VT_FOLDER -> FolderVH(inflater.inflate(R.layout.item_file_zip, parent, false))
            VT_ZIP -> ZipVH(inflater.inflate(R.layout.item_file_zip, parent, false))
            else -> OtherVH(inflater.inflate(R.layout.item_file, parent, false))
        }
    }

    // The row click listener is reassigned on every bind so a recycled view reports the item now
    // at that position, not the one it last showed.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.setOnClickListener { onItemClick(item) }
        when (holder) {
            is FolderVH -> holder.bind(item)
            is SummaryVH -> holder.bind(item)
            is ImageVH -> holder.bind(item)
            is AudioVH -> holder.bind(item)
            is ZipVH -> holder.bind(item)
            is OtherVH -> holder.bind(item)
        }
    }

    override fun getItemCount(): Int = items.size

    // Joins the formatted size and the source's display name with two spaces, dropping blank
    // parts. A null sizeBytes gives only the source name, and if both are blank the result is an
    // empty string.
    private fun buildDesc(item: FileItem): String {
        val size = item.sizeBytes?.let { FileQueryHelper.formatBytes(it) }.orEmpty()
        val source = FileQueryHelper.sourceFromFileItem(item).displayName
        val parts = listOf(size, source).filter { it.isNotBlank() }
        return parts.joinToString("  ")
    }

    // Falls back to OTHER when typeFromFileItem gives null.
    private fun inferFileType(item: FileItem): com.jk.fastzip.app.bean.FileType {
        if (item.isDirectory) return com.jk.fastzip.app.bean.FileType.FOLDER
        return FileQueryHelper.typeFromFileItem(item)?.fileType
            ?: com.jk.fastzip.app.bean.FileType.OTHER
    }

    // Used in list mode for image and video rows; shows a thumbnail and the size.
    inner class ImageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mContext = itemView.context
        private val ivImg: RoundCornerImageView = itemView.findViewById(R.id.iv_img)
        private val tvSize: TextView = itemView.findViewById(R.id.tv_size)
        private val ivSelect = itemView.findViewById<ImageView>(R.id.iv_select)
        /**
         * The image click goes to onImageClick and the select icon to onActionClick, so the row
         * tap from onBindViewHolder is the only path to onItemClick.
         */
        fun bind(item: FileItem) {
            if (item.isCheck) {
                ivSelect.setImageResource(R.mipmap.ic_item_select)
            } else {
                ivSelect.setImageResource(R.mipmap.ic_item_unselect)
            }
            ivSelect.setOnClickListener {
                onActionClick.invoke(item)
            }
            ivImg.setOnClickListener {
                onImageClick.invoke(item)
            }
            tvSize.text = item.sizeBytes?.let { FileQueryHelper.formatBytes(it) } ?: "-"
            // uri is preferred over fullPath as the thing Glide loads.
            val source = item.uri ?: item.fullPath
            val type = item.currentType ?: inferFileType(item)

            // Content is scaled to fit inside the view without cropping, then corners are rounded
            // by 8 dp converted to pixels for this device.
            val options = RequestOptions()
                .transform(
                    CenterInside(),
                    RoundedCorners(DisplayUtils.dip2px(mContext, 8f))
                )


            // Cancels any load still pending from the item this recycled view showed before, so an
            // older result cannot land on the new row.
            Glide.with(mContext).clear(ivImg)

            when {
                // A blank string counts as missing only when the source is a String. With no
                // source, image rows get ic_unknown and other rows ic_file.
                source == null || (source is String && source.isBlank()) -> {
                    ivImg.setImageResource(if (type == com.jk.fastzip.app.bean.FileType.IMAGE) R.mipmap.ic_unknown else R.mipmap.ic_file)
                }

                // Full image decode with both disk and memory caching enabled.
                type == com.jk.fastzip.app.bean.FileType.IMAGE -> {
                    Glide.with(mContext)
                        .load(source)
                        .apply(options)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .into(ivImg)
                }

                else -> {
                    // Thumbnail from the frame at 1 s (value in microseconds)
                    Glide.with(mContext)
                        .asBitmap()
                        .load(source)
                        .apply(
                            options.frame(1000_000L)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)

                        )
                        .into(ivImg)
                }
            }

        }
    }

    // Shows name and playback duration instead of size.
    inner class AudioVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)
        private val tvSize: TextView = itemView.findViewById(R.id.tv_size)
        private val ivSelect = itemView.findViewById<ImageView>(R.id.iv_select)
        fun bind(item: FileItem) {
            if (item.isCheck) {
                ivSelect.setImageResource(R.mipmap.ic_item_select)
            } else {
                // Unselected audio rows use ic_item_w_unselect, while image and other rows use
                // ic_item_unselect.
                ivSelect.setImageResource(R.mipmap.ic_item_w_unselect)
            }
            ivSelect.setOnClickListener {
                onActionClick.invoke(item)
            }
            tvName.text = item.name
            tvSize.text = FileQueryHelper.formatDuration(item.durationMs)
        }
    }

    // Size shows "-" when sizeBytes is null.
    inner class ZipVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)
        private val tvSize: TextView = itemView.findViewById(R.id.tv_size)
        private val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        private val ivSelect = itemView.findViewById<ImageView>(R.id.iv_select)
        fun bind(item: FileItem) {
            if (item.isCheck) {
                ivSelect.setImageResource(R.mipmap.ic_item_select)
            } else {
                ivSelect.setImageResource(R.mipmap.ic_item_w_unselect)
            }
            ivSelect.setOnClickListener {
                onActionClick.invoke(item)
            }
            tvName.text = item.name
            tvTime.text = FileQueryHelper.formatDateTime(item.createdAtMs)
            tvSize.text = item.sizeBytes?.let { FileQueryHelper.formatBytes(it) } ?: "-"
        }
    }

    // Folder rows have no selection, so the select icon is hidden rather than bound.
    inner class FolderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)
        private val tvSize: TextView = itemView.findViewById(R.id.tv_size)
        private val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        private val ivSelect = itemView.findViewById<ImageView>(R.id.iv_select)
        private val ivImg = itemView.findViewById<ImageView>(R.id.iv_img)
        fun bind(item: FileItem) {
             // substringAfterLast with an empty default yields "" when the name has no dot: "Docs"
             // gets ic_file and "a.txt" (suffix "txt") gets ic_unknown.
             if (item.name.substringAfterLast('.', "").isBlank()) {
                ivImg.setImageResource(R.mipmap.ic_file)
            } else {
                ivImg.setImageResource(R.mipmap.ic_unknown)
            }
            ivSelect.isVisible = false
            tvName.text = item.name
            tvTime.text = FileQueryHelper.formatDateTime(item.createdAtMs)
            tvSize.text = item.sizeBytes?.let { FileQueryHelper.formatBytes(it) } ?: "-"
        }
    }

    // Single layout used for every item in summary mode; it picks its own icon or thumbnail from
    // the item's type.
    inner class SummaryVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivImg = itemView.findViewById<RoundCornerImageView>(R.id.iv_img)
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)
        private val tvTime: TextView = itemView.findViewById(R.id.tv_time)
        private val tvSize: TextView = itemView.findViewById(R.id.tv_size)
        private val ivSelect = itemView.findViewById<ImageView>(R.id.iv_select)
        /**
         * Directories hide the select icon, and the listener below also ignores them, because a
         * recycled view keeps whatever listener it had before.
         */
        fun bind(item: FileItem) {
            if (item.isDirectory) {
                ivSelect.isVisible = false
            } else {
                ivSelect.isVisible = true
                if (item.isCheck) {
                    ivSelect.setImageResource(R.mipmap.ic_item_select)
                } else {
                    ivSelect.setImageResource(R.mipmap.ic_item_w_unselect)
                }
            }
            ivSelect.setOnClickListener {
                if (!item.isDirectory) {
                    onActionClick.invoke(item)
                }
            }
            // FOLDER maps to null so the null branch below draws a static icon. Unmapped types ask
            // typeFromFileItem again, which may also return null.
            val type = item.currentType ?: inferFileType(item)
            val typeTab = when (type) {
                com.jk.fastzip.app.bean.FileType.IMAGE -> FileQueryHelper.TypeTab.IMAGE
                com.jk.fastzip.app.bean.FileType.VIDEO -> FileQueryHelper.TypeTab.VIDEO
                com.jk.fastzip.app.bean.FileType.AUDIO -> FileQueryHelper.TypeTab.AUDIO
                com.jk.fastzip.app.bean.FileType.ZIP -> FileQueryHelper.TypeTab.ZIP
                com.jk.fastzip.app.bean.FileType.FOLDER -> null
                else -> FileQueryHelper.typeFromFileItem(item)
            }

            val source = item.uri ?: item.fullPath

            // Clears any pending Glide load from the previous binding before a new load or a
            // static icon is set.
            Glide.with(itemView.context).clear(ivImg)

            // The AUDIO check comes before the directory and extension checks, so audio items keep
            // the audio icon even without a source.
            if (source == null || (source is String && source.isBlank())) {
                // Nothing to load: pick a static icon
                when {
                    typeTab == FileQueryHelper.TypeTab.AUDIO -> ivImg.setImageResource(R.mipmap.ic_audio)
                    item.isDirectory -> ivImg.setImageResource(R.mipmap.ic_file)
                    item.name.substringAfterLast('.', "").isBlank() -> ivImg.setImageResource(R.mipmap.ic_file)
                    else -> ivImg.setImageResource(R.mipmap.ic_unknown)
                }
            } else {
                when (typeTab) {
                    // Images get the same fit-and-round transform as ImageVH but no explicit cache
                    // settings.
                    FileQueryHelper.TypeTab.IMAGE -> {
                        val options = RequestOptions()
                            .transform(
                                CenterInside(),
                                RoundedCorners(DisplayUtils.dip2px(itemView.context, 8f))
                            )
                        Glide.with(itemView.context)
                            .load(source)
                            .apply(options)
                            .into(ivImg)
                    }

                    // Video thumbnails are a decoded frame with no rounding transform, cached on
                    // disk.
                    FileQueryHelper.TypeTab.VIDEO -> {
                        Glide.with(itemView.context)
                            .asBitmap()
                            .load(source)
                            .apply(
                                RequestOptions()
                                    .frame(1000_000L)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                            )
                            .into(ivImg)
                    }

                    // Zip and audio never load from the source; they only show fixed icons.
                    FileQueryHelper.TypeTab.ZIP -> {
                        Glide.with(itemView.context).clear(ivImg)
                        ivImg.setImageResource(R.mipmap.ic_zip)
                    }

                    FileQueryHelper.TypeTab.AUDIO -> {
                        Glide.with(itemView.context).clear(ivImg)
                        ivImg.setImageResource(R.mipmap.ic_audio)
                    }

                    // Reached for folders and for items whose type could not be resolved; the icon
                    // depends on whether the name has an extension, as in FolderVH.
                    null -> {
                        Glide.with(itemView.context).clear(ivImg)
                        if (item.name.substringAfterLast('.', "").isBlank()) {
                            ivImg.setImageResource(R.mipmap.ic_file)
                        } else {
                            ivImg.setImageResource(R.mipmap.ic_unknown)
                        }
                    }

                    else -> {
                        Glide.with(itemView.context).clear(ivImg)
                        ivImg.setImageResource(R.mipmap.ic_unknown)
                    }
                }
            }

            // Text fields are set last and in every case, so no earlier branch can leave stale
            // text from a recycled row.
            tvName.text = item.name
            tvTime.text = FileQueryHelper.formatDateTime(item.createdAtMs)
            tvSize.text = item.sizeBytes?.let { FileQueryHelper.formatBytes(it) } ?: "-"
        }
    }

    // Fallback row for types with no dedicated layout; it shows a fixed type label and a
    // size-plus-source description.
    inner class OtherVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private val tvDesc: TextView = itemView.findViewById(R.id.tvDesc)
        private val tvType: TextView = itemView.findViewById(R.id.tvType)
        private val ivSelect = itemView.findViewById<ImageView>(R.id.iv_select)
        fun bind(item: FileItem) {
            if (item.isCheck) {
                ivSelect.setImageResource(R.mipmap.ic_item_select)
            } else {
                ivSelect.setImageResource(R.mipmap.ic_item_unselect)
            }
            ivSelect.setOnClickListener {
                onActionClick.invoke(item)
            }
            tvType.text = "其他"
            tvName.text = item.name
            // Description comes from buildDesc, which can be empty when both the size and the
            // source name are blank.
            tvDesc.text = buildDesc(item)
        }
    }

    // Codes only need to be distinct within this adapter; VT_SUMMARY is -1 so it cannot clash with
    // the per-type codes 0 to 5.
    companion object {
        private const val VT_SUMMARY = -1
        private const val VT_IMAGE = 0
        private const val VT_VIDEO = 1
        private const val VT_AUDIO = 2
        private const val VT_ZIP = 3
        private const val VT_OTHER = 4
        private const val VT_FOLDER = 5
    }
}
