/*
 * Saves a bitmap as a lossless PNG in the app-specific pictures folder, or in an internal pictures
 * folder when external storage is unavailable.
 */
package app.core.util

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import java.io.File
import java.io.FileOutputStream

object BitmapSaver {

    /** Writes the bitmap to a new PNG file in the app's pictures folder and returns its path. */
    fun save(bitmap: Bitmap, context: Context): String {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "pictures")
        dir.mkdirs()
        // createTempFile adds a unique random part after IMG_, so a save never overwrites an
        // earlier file.
        val file = File.createTempFile("IMG_", ".png", dir)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }
}
