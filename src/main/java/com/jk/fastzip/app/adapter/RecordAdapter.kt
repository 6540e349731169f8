/*
 * Shows saved records in a list, lets the user select rows by their full path, and runs a one-time
 * pulsing highlight on a newly created entry. submit replaces the data, keeps only highlight paths
 * that appear in the new list, drops selections whose paths are gone, then redraws and reports the
 * selection. setSelectionMode switches row clicks between opening an item and toggling its
 * checkmark. The adapter owns the selection and highlight sets, and the inner holder reads them at
 * each bind. While selection mode is off, the selection callback only ever receives an empty list.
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
import com.jk.fastzip.app.R
import com.jk.fastzip.app.bean.RecordGroupItem
import com.jk.fastzip.app.dialog.FileItemDialog
import com.jk.fastzip.app.utils.FileQueryHelper
import com.lihang.ShadowLayout

class RecordAdapter(
    private val onItemClick: (RecordGroupItem) -> Unit = {},
    private val onItemChanged: () -> Unit = {},
    private val onSelectionChanged: (List<RecordGroupItem>) -> Unit = {}
) :
    RecyclerView.Adapter<RecordAdapter.RecordVH>() {
    private val items = ArrayList<RecordGroupItem>()
    // Selection is keyed by fullPath rather than position, so it survives a resubmit that keeps
    // the same paths.
    private val selectedPaths = linkedSetOf<String>()
    private var selectionMode = false
    // Only the row at position 0 whose path is in this set animates.
    private var newCompressPaths: Set<String> = emptySet()

    /** 记录刚创建的新压缩文件是否已经播放过高亮动画。 */
    private val playedAnimationPaths = linkedSetOf<String>()

    // Example: highlights {a,b}, list paths {a,c}, selection {a,x}; this stores highlights {a} and
    // narrows the selection to {a}.
    fun submit(list: List<RecordGroupItem>, highlightedPaths: Set<String> = emptySet()) {
        items.clear()
        items.addAll(list)
        val listedHighlights = highlightedPaths.intersect(items.map { it.fullPath }.toSet())
        // The played-animation record is cleared only when the kept highlight set differs from
        // the stored one. Resubmitting the same set therefore does not replay an animation that
        // has already run.
        if (newCompressPaths != listedHighlights) {
            // 新批次路径变化后，重置播放记录以便新文件有机会播放动画。
            playedAnimationPaths.clear()
        }
        newCompressPaths = listedHighlights
        // toggleSelectAll compares sizes, so the selection must hold only paths that are still
        // listed.
        selectedPaths.retainAll(items.map { it.fullPath }.toSet())
        notifyDataSetChanged()
        dispatchSelectionChanged()
    }

    fun setSelectionMode(enabled: Boolean) {
        selectionMode = enabled
        // Leaving selection mode discards choices, so entering it again starts with nothing
        // selected.
        if (!enabled) {
            selectedPaths.clear()
        }
        notifyDataSetChanged()
        dispatchSelectionChanged()
    }

    fun toggleSelectAll() {
        if (items.isEmpty()) return
        // With 3 items and 3 selected paths this clears the selection; with any fewer it selects
        // every row.
        val allSelected = selectedPaths.size == items.size
        selectedPaths.clear()
        if (!allSelected) {
            selectedPaths.addAll(items.map { it.fullPath })
        }
        notifyDataSetChanged()
        dispatchSelectionChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordVH {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_record, parent, false)
        return RecordVH(view)
    }

    override fun onBindViewHolder(holder: RecordVH, position: Int) {
        val item = items[position]
        // The listener is rebuilt on every bind; the position is read from adapterPosition at
        // click time because the bound position can be stale by then.
        holder.itemView.setOnClickListener {
            if (selectionMode) {
                toggleItemSelection(item, holder.adapterPosition)
            } else {
                onItemClick(item)
            }
        }
        holder.bind(item, position)
    }

    override fun getItemCount(): Int = items.size

    private fun toggleItemSelection(item: RecordGroupItem, position: Int) {
        // NO_POSITION means the holder is no longer tied to a row, for example while it is being
        // removed.
        if (position == RecyclerView.NO_POSITION) return
        if (selectedPaths.contains(item.fullPath)) {
            selectedPaths.remove(item.fullPath)
        } else {
            selectedPaths.add(item.fullPath)
        }
        // Only the changed row rebinds, which refreshes its check icon.
        notifyItemChanged(position)
        dispatchSelectionChanged()
    }

    private fun dispatchSelectionChanged() {
        if (!selectionMode) {
            onSelectionChanged(emptyList())
            return
        }
        // Reports items in list order, not in the order they were selected.
        onSelectionChanged(items.filter { selectedPaths.contains(it.fullPath) })
    }

    // Inner so that bind can read the adapter's selection mode and path sets directly.
    inner class RecordVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)
        private val tvName: TextView = itemView.findViewById(R.id.tv_name)
        private val tvMeta: TextView = itemView.findViewById(R.id.tv_meta)
        private val rootLayout: ShadowLayout = itemView.findViewById(R.id.rootLayout)
        private val ivMore: ImageView = itemView.findViewById(R.id.iv_more)

        private var highlightAnimator: ValueAnimator? = null
        /**
         * Tags the running animator with its path so that callbacks from an older animator do
         * nothing after the holder is rebound.
         */
        private var animatingPath: String? = null

        fun bind(item: RecordGroupItem, position: Int) {
            ivIcon.setImageResource(
                if (item.isDirectory) {
                    R.mipmap.ic_file
                } else if (item.password.isNotEmpty()) {
                    R.mipmap.ic_password_zip
                } else {
                    R.mipmap.ic_zip
                }
            )
            tvName.text = item.name
            tvMeta.text = buildString {
                append(FileQueryHelper.formatDateTime(item.updatedAtMs))
                append("  ")
                append(FileQueryHelper.formatBytes(item.sizeBytes))
            }

            // playedAnimationPaths.add returns true only the first time, so each path animates
            // once until submit clears the record.
            if (!selectionMode && position == 0 && newCompressPaths.contains(item.fullPath)) {
                if (playedAnimationPaths.add(item.fullPath)) {
                    startHighlightAnimation(item.fullPath)
                } else {
                    applyNormalState()
                }
            } else {
                // A recycled holder may still be running an animation for a previous item, so it
                // is stopped before the normal look is applied.
                cancelHighlightAnimation()
                applyNormalState()
            }

            if (selectionMode) {
                if (selectedPaths.contains(item.fullPath)) {
                    ivMore.setImageResource(R.mipmap.ic_select_all)
                } else {
                    ivMore.setImageResource(R.mipmap.ic_unselect_all)
                }
            } else {
                ivMore.setImageResource(R.mipmap.ic_more)
            }
            // The more button opens the item dialog only outside selection mode; onItemChanged is
            // passed through so the dialog can report changes.
            ivMore.setOnClickListener {
                if (!selectionMode) {
                    FileItemDialog(
                        itemView.context,
                        item,
                        onItemChanged
                    ).show()
                }
            }
        }

        /**
         * Nine keyframes give four white-to-grey pulses over 2000 ms, so each of the eight
         * segments lasts about 250 ms. The accent stroke stays on until the animation ends.
         */
        private fun startHighlightAnimation(targetPath: String) {
            cancelHighlightAnimation()
            animatingPath = targetPath
            val initialBackgroundColor = itemView.context.getColor(R.color.white)
            val highlightColor = itemView.context.getColor(R.color.color_EEE)
            val strokeAccent = itemView.context.getColor(R.color.colorAccent)

            rootLayout.setStrokeColor(strokeAccent)
            rootLayout.setLayoutBackground(initialBackgroundColor)

            ValueAnimator.ofObject(
                ArgbEvaluator(),
                initialBackgroundColor, highlightColor,
                initialBackgroundColor, highlightColor,
                initialBackgroundColor, highlightColor,
                initialBackgroundColor, highlightColor,
                initialBackgroundColor
            ).apply {
                duration = 2000
                addUpdateListener {
                    if (animatingPath == targetPath) {
                        rootLayout.setLayoutBackground(it.animatedValue as Int)
                    }
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Resets only when this animator still owns the holder; otherwise a newer
                        // bind already controls the look.
                        if (animatingPath == targetPath) {
                            applyNormalState()
                            animatingPath = null
                            highlightAnimator = null
                        }
                    }
                })
            }.also {
                it.start()
                highlightAnimator = it
            }
        }

        private fun cancelHighlightAnimation() {
            // ValueAnimator.cancel also invokes onAnimationEnd, so listeners are removed first to
            // keep that callback from running.
            highlightAnimator?.removeAllListeners()
            highlightAnimator?.removeAllUpdateListeners()
            highlightAnimator?.cancel()
            highlightAnimator = null
            animatingPath = null
        }

        /**
         * Clears both the background and the stroke to transparent, undoing what
         * startHighlightAnimation set.
         */
        fun applyNormalState() {
            rootLayout.setLayoutBackground(itemView.context.getColor(com.braredor.common.R.color.transparent))
            rootLayout.setStrokeColor(itemView.context.getColor(com.braredor.common.R.color.transparent))
        }
    }
}
