/*
 * File helpers: the public DCIM directory, and a file path for a Uri.
 */
package core.common.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object FileUtils {

    fun getStorageDir(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)

    /** The file path behind a file:// or content:// Uri. */
    fun getPathFromUri(context: Context, uri: Uri): String {
        if (uri.scheme == "file") return uri.path!!
        // Asks the provider for the DATA column; with no cursor or no row it falls back to the
        // Uri's own path, which throws when the Uri has none.
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return uri.path!!
    }
}
