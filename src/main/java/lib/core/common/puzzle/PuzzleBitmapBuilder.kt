/*
 * Stitches images from content Uris into one tall ARGB_8888 bitmap and hands it to a
 * PuzzleCallback synchronously.
 */
package lib.core.common.puzzle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri

object PuzzleBitmapBuilder {

    /**
     * Scales the images to the first one's width and stacks them top to bottom. The callback hears
     * the result before compose returns; an unreadable image gives null.
     */
    fun compose(context: Context, uris: MutableList<Uri>, callback: PuzzleCallback) {
        val bitmaps = uris.map { uri ->
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        }
        // An empty list, or any image that fails to open or decode, gives null; this check also
        // keeps bitmaps[0] below from failing.
        if (bitmaps.isEmpty() || bitmaps.any { it == null }) {
            callback.onComposed(null)
            return
        }
        val width = bitmaps[0]!!.width
        // Keeps each aspect ratio at the shared width using integer division: a 1000x750 first
        // image and a 500x400 second give heights 750 and 800, so the result is 1000x1550.
        val heights = bitmaps.map { it!!.height * width / it.width }
        val result = Bitmap.createBitmap(width, heights.sum(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        var top = 0
        bitmaps.forEachIndexed { i, bitmap ->
            canvas.drawBitmap(bitmap!!, null, Rect(0, top, width, top + heights[i]), null)
            top += heights[i]
        }
        callback.onComposed(result)
    }
}
