/*
 * Binds each CameraController to item_tag, putting its name in the text and its isSelect flag in
 * the view's selected state, which a state-aware background can use to mark the chosen tag.
 */
package com.camera.app.ui.adapter

import android.content.Context
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cs.camera.syxjdk.R
import com.shared.bean.CameraController

/** The watermark tags; the selected one is highlighted. */
class TagAdapter(context: Context) : BaseQuickAdapter<CameraController, BaseViewHolder>(R.layout.item_tag) {

    override fun convert(holder: BaseViewHolder, item: CameraController) {
        holder.setText(R.id.tv_tag, item.name)
        holder.getView<TextView>(R.id.tv_tag).isSelected = item.isSelect
    }
}
