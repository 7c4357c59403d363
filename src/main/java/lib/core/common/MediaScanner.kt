/*
 * Asks the media scanner to index one file; the mime type is left to the scanner and no completion
 * callback is given.
 */
package lib.core.common

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

object MediaScanner {

    fun scanFile(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.path), null, null)
    }
}
