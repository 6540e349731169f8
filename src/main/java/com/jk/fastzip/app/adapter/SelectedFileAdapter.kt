/*
 * Shows the currently chosen files as thumbnails and forwards a tap on any row to the caller.
 * submit replaces the whole list and redraws it. Each row works out the file's category from its
 * own type, then from the query helper, and otherwise treats it as OTHER. Images and videos load a
 * rounded preview through Glide, and every other category hides the image view.
 */
package com.jk.fastzip.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

class SelectedFileAdapter(
    private val onItemClick: (FileItem) -> Unit
) : RecyclerView.Adapter<SelectedFileAdapter.SelectedVH>() {

    private val items = ArrayList<FileItem>()

    fun submit(list: List<FileItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_selected_file, parent, false)
        return SelectedVH(view)
    }

    override fun onBindViewHolder(holder: SelectedVH, position: Int) {
        val item = items[position]
        holder.bind(item)
        // The click lambda captures the item bound at this position.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    override fun getItemCount(): Int = items.size

    class SelectedVH(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        private val ivPreview: RoundCornerImageView = itemView.findViewById(R.id.iv_preview)

        fun bind(item: FileItem) {
            // An explicit currentType takes precedence; if the helper gives no match, the file
            // falls back to OTHER.
            val category = item.currentType ?: FileQueryHelper.typeFromFileItem(item)?.fileType ?: FileType.OTHER
            // Glide loads from the content Uri when there is one and from the file path otherwise.
            val model = item.uri ?: item.fullPath

            when (category) {
                FileType.IMAGE, FileType.VIDEO -> {
                    ivPreview.visibility = View.VISIBLE
                    val option = RequestOptions()
                        .transform(CenterInside(), RoundedCorners((DisplayUtils.dip2px(itemView.context, 8f))))
                    if (category == FileType.VIDEO) {
                        // Videos load as a bitmap; frame(1000000) is in microseconds, so the
                        // thumbnail comes from one second into the clip.
                        Glide.with(itemView.context)
                            .asBitmap()
                            .load(model)
                            .apply(option.frame(1000000).diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(ivPreview)
                    } else {
                        Glide.with(itemView.context)
                            .load(model)
                            .apply(option)
                            .into(ivPreview)
                    }
                }

                else -> {
                    // GONE sets the visibility again on every bind, because a recycled holder may
                    // have shown an image before.
                    ivPreview.visibility = View.GONE
                }
            }
        }
    }
}
