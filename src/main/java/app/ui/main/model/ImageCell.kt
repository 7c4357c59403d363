/*
 * Mutable holder for one image cell's drawing data: bounds, two further rectangles, a degrees
 * value, a center point, a bitmap or resource id, and selection state, all printed by toString.
 */
package app.ui.main.model

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

class ImageCell {
    var rectF: RectF? = null
    var remoteDst: Rect? = null
    var deleteDst: Rect? = null
    var degrees: Int = 0
    var centerX: Int = 0
    var centerY: Int = 0
    var bitmap: Bitmap? = null
    var resId: Int? = null
    var select: Boolean? = false

    override fun toString(): String {
        return "ImageCell(rectF=$rectF, remoteDst=$remoteDst, deleteDst=$deleteDst, degrees=$degrees, centerX=$centerX, centerY=$centerY, bitmap=$bitmap, resId=$resId, select=$select)"
    }


}
