/*
 * Multi-type grid adapter over LocalImage items: view types 1 and 2 share one picture layout, and
 * each cell loads its image with Glide and mirrors isChecked on the select icon.
 */
package com.photo.studio.camera.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cs.camera.syxjdk.R
import com.media.bean.LocalImage

/** The device's pictures in a grid; item_select shows and toggles the choice. */
class PictureGridAdapter(data: ArrayList<LocalImage>, val pictureType: Int) :
    BaseMultiItemQuickAdapter<LocalImage, BaseViewHolder>(data) {

    init {
        addItemType(1, R.layout.item_picture)
        addItemType(2, R.layout.item_picture)
        // Registers the icon with the adapter's child-click listener, where a caller can flip
        // isChecked and refresh the item.
        addChildClickViewIds(R.id.item_select)
    }

    override fun convert(holder: BaseViewHolder, item: LocalImage) {
        Glide.with(context).load(item.url).into(holder.getView<ImageView>(R.id.iv_picture))
        holder.getView<ImageView>(R.id.item_select).isSelected = item.isChecked
    }
}
