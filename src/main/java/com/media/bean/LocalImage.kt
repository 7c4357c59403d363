/*
 * Plain data for one device image; isChecked starts false and PictureGridAdapter reads it to mark
 * the selection.
 */
package com.media.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** An image on the device; itemType is its view type in the picture grid (1 a picture). */
class LocalImage(val url: String, override val itemType: Int) : MultiItemEntity {
    var isChecked: Boolean = false
}
