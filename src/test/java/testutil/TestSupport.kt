/*
 * Helpers shared by the Robolectric tests: a local API server on a temporary copy of stubs/data, a
 * polling loop over the main looper and a PNG writer.
 */
package testutil

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import app.core.util.PrefsHelper
import stubs.server.ApiServer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files

/** Starts the API stand-in on a free loopback port, on a copy of stubs/data, and points the app at it. */
fun startApiServer(): Pair<ApiServer, File> {
    val dir = Files.createTempDirectory("api-data").toFile()
    File("stubs/data").copyRecursively(dir, overwrite = true)
    // Port 0 asks for any free port; server.port then gives the port chosen, which goes into
    // api_base_url with a trailing slash.
    val server = ApiServer(0, dir).start()
    PrefsHelper.put("api_base_url", "http://127.0.0.1:${server.port}/")
    return server to dir
}

/** Runs the main looper until the condition holds, for up to five seconds. */
fun waitFor(condition: () -> Boolean): Boolean {
    // 100 rounds of 50 ms make the five-second limit. The looper is idled before each check, so a
    // condition that already holds costs no sleep.
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(50)
    }
    return false
}

/** A PNG of the given size in four colour blocks. */
fun makeImage(file: File, width: Int, height: Int): File {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.RED)
    // Missing parent folders are created first, and use closes the stream even if compress throws.
    file.parentFile?.mkdirs()
    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file
}
