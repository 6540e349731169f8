/*
 * Shows a recent-files list that mixes section headers and file rows in a RecyclerView. The caller
 * replaces the whole list through submit. The sealed subtype at each position picks the view type,
 * and that type decides which holder is created and which one binds the row. A file row picks its
 * icon from the entity's media type, with Glide loading thumbnails for image and video files. It
 * shows the name, time and size, and passes taps and long presses to the constructor callbacks.
 */
package com.jk.fastzip.app.adapter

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
import com.jk.fastzip.app.bean.RecentListItem
import com.jk.fastzip.app.db.RecordRepository.MediaFilter
import com.jk.fastzip.app.db.entity.RecordEntity
import com.jk.fastzip.app.utils.FileQueryHelper
import com.braredor.common.utils.DisplayUtils

class RecentRecordAdapter(
    private val onRecordClick: (RecordEntity) -> Unit,
    private val onRecordLongClick: (RecordEntity) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<RecentListItem>()

    /**
     * Every row is replaced and the whole list is redrawn without a diff. This is the only way to
     * change rows, so selection changes also need a full submit.
     */
    fun submit(list: List<RecentListItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is RecentListItem.Header -> TYPE_HEADER
            is RecentListItem.Record -> TYPE_RECORD
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any view type other than TYPE_HEADER gets a file row.
        return if (viewType == TYPE_HEADER) {
            val view = inflater.inflate(R.layout.item_recent_header, parent, false)
            HeaderVH(view)
        } else {
            val view = inflater.inflate(R.layout.item_recent_record, parent, false)
            RecordVH(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because getItemViewType maps each subtype to the holder that
        // onCreateViewHolder makes for that type.
        when (val item = items[position]) {
            is RecentListItem.Header -> (holder as HeaderVH).bind(item)
            is RecentListItem.Record -> (holder as RecordVH).bind(item)
        }
    }

    override fun getItemCount(): Int = items.size

    private inner class HeaderVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_header_title)

        fun bind(item: RecentListItem.Header) {
            tvTitle.text = item.title
        }
    }

    private inner class RecordVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIcon = itemView.findViewById<ImageView>(R.id.iv_icon)
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)
        private val tvMeta: TextView = itemView.findViewById(R.id.tv_meta)
        private val ivSelect: ImageView = itemView.findViewById(R.id.iv_select)

        fun bind(item: RecentListItem.Record) {
            val entity = item.entity
            val options = RequestOptions().transform(
                CenterInside(),
                RoundedCorners(DisplayUtils.dip2px(itemView.context, 8f))
            )
            // A load still running for the row's earlier item would later cover this one's icon.
            Glide.with(itemView.context).clear(ivIcon)
            // The media-type chain below runs anyway and sets the icon again, so a directory whose
            // media type matches a branch shows that branch's icon.
            if (entity.isDirectory){
                ivIcon.setImageResource(R.mipmap.ic_file)
            }
            if (entity.mediaType == MediaFilter.ZIP.value) {
                ivIcon.setImageResource(R.mipmap.ic_zip)
            } else if(entity.mediaType == MediaFilter.AUDIO.value){
                ivIcon.setImageResource(R.mipmap.ic_audio)
            }else if (entity.mediaType == MediaFilter.IMAGE.value) {
                // The image is scaled with CenterInside, and its corners are rounded by 8dp
                // converted to pixels for the current screen.
                Glide.with(itemView.context)
                    .load(entity.filePath)
                    .apply(options)
                    .into(ivIcon)
            }else if (entity.mediaType == MediaFilter.VIDEO.value) {
                // Thumbnail from the video frame at 1 second (time in microseconds)
                Glide.with(itemView.context)
                    .asBitmap()
                    .load(entity.filePath)
                    .apply(options.frame(1000000).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(ivIcon)
            } else{
                ivIcon.setImageResource(R.mipmap.ic_file)
            }
            
            // The check icon and the row's selected state both come from item.selected, so a
            // selector background on the row follows the same flag.
            ivSelect.setImageResource(if (item.selected) R.mipmap.ic_item_select else R.mipmap.ic_item_w_unselect)
            itemView.setSelected(item.selected)
            tvName.text = entity.fileName
            // The meta line reads as the formatted time, two spaces, then the formatted size.
            tvMeta.text = listOf(
                FileQueryHelper.formatDateTime(entity.updatedAt),
                FileQueryHelper.formatBytes(entity.sizeBytes)
            ).joinToString("  ")
            // Listeners are set again on each bind, so a recycled row reports its current entity.
            // Tapping the check icon acts the same as tapping the row.
            itemView.setOnClickListener { onRecordClick(entity) }
            ivSelect.setOnClickListener { onRecordClick(entity) }
            itemView.setOnLongClickListener {
                onRecordLongClick(entity)
                // Returning true consumes the long press, so no ordinary click fires after it.
                true
            }
        }
    }

    /**
     * These values must stay distinct, because onCreateViewHolder tells the two row kinds apart
     * only by comparing with TYPE_HEADER.
     */
    private companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_RECORD = 1
    }
}
