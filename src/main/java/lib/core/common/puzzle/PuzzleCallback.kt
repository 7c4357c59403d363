/*
 * Callback with a no-op default, so a subclass overrides only onComposed; the bitmap is null on
 * failure.
 */
package lib.core.common.puzzle

import android.graphics.Bitmap

open class PuzzleCallback {

    open fun onComposed(bitmap: Bitmap?) {}
}
