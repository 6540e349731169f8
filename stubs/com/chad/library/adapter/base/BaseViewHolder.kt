// A stand-in for the library BaseRecyclerViewAdapterHelper 2.x (com.chad.library): its ViewHolder.
package com.chad.library.adapter.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun <T : View> getView(viewId: Int): T = itemView.findViewById(viewId)
}
