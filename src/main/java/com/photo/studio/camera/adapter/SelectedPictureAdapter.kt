/*
 * Adapter over image paths that loads each with Glide and forwards delete-icon taps to an optional
 * listener as an adapter position.
 */
package com.photo.studio.camera.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cs.camera.syxjdk.R

/** The chosen pictures in tap order; each has a delete button. */
class SelectedPictureAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_selected_picture) {

    private var deleteListener: OnDeleteListener? = null

    interface OnDeleteListener {
        fun delete(position: Int)
    }

    fun setOnDeleteListener(listener: OnDeleteListener) {
        deleteListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_selected))
        holder.getView<ImageView>(R.id.iv_delete).setOnClickListener {
            // The position is read at tap time, not bind time, so it stays right after earlier
            // rows are removed; with no listener set the tap does nothing.
            deleteListener?.delete(holder.bindingAdapterPosition)
        }
    }
}
