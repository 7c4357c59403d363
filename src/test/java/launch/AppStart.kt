/*
 * Prints what a user would see right after launch rather than asserting anything. It copies
 * stubs/data into target/api-data, serves that folder on port 8765 and starts whatever activity
 * the manifest marks as launcher. It then prints that activity's visible texts and those of any
 * dialog that is showing. The server is stopped in finally, even when the launch throws.
 */
package launch

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.ApiServer
import java.io.File

/**
 * The app's start as its users see it: the API stand-in on its configured port, then the manifest's
 * launcher activity under Robolectric. Run by the README's start command; not part of the tests.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        // Unlike startApiServer, the folder is fixed and overwritten on each run, so whatever the
        // app writes remains there after the run.
        val data = File("target/api-data")
        File("stubs/data").copyRecursively(data, overwrite = true)
        val server = ApiServer(8765, data).start()
        try {
            val context = RuntimeEnvironment.getApplication()
            val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
            val activityClass = Class.forName(launcher.component!!.className).asSubclass(android.app.Activity::class.java)
            val activity = Robolectric.buildActivity(activityClass, Intent(launcher)).setup().get()
            // Twenty rounds of idling plus a 50 ms sleep give background work about a second to
            // post its results before any text is read.
            repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
            println("Activity: ${activity.javaClass.name}")
            println("Texts: " + texts(activity.window.decorView))
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
                println("Dialog: ${it.javaClass.name}")
                println("Dialog texts: " + texts(it.window!!.decorView))
            }
        } finally {
            server.stop()
        }
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE hides its whole subtree, and
     * blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
