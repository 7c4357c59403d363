/*
 * Robolectric tests for shared helpers and dialogs: click throttling, a stats reporter,
 * safeApiCall, launchUI threading, the delegate layout's shape and three dialogs. Each test gets
 * an AboutUsActivity as context and host.
 */
package app

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.core.util.ClickThrottler
import app.core.util.LbStatsReporter
import app.core.util.PrefsHelper
import app.core.util.safeApiCall
import app.ui.dialog.LocationDialog
import app.ui.dialog.QuitDialog
import app.ui.dialog.SaveSuccessDialog
import com.cs.camera.syxjdk.R
import com.model.bean.result.ApiResult
import com.pelvebex.ssoapzl.mcnjkd.ScopedLaunchViewModel
import com.solvivel.ui.mine.AboutUsActivity
import com.view.widget.layout.DelegateConstraintLayout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class FoundationTest {

    /**
     * JUnit makes a new instance per test, so every test has its own activity.
     */
    private val activity = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()

    @Test
    fun secondTapWithinTwoSecondsIsIgnored() {
        val view = View(activity)
        var taps = 0
        ClickThrottler.bindClick(view, object : ClickThrottler.OnEvent {
            override fun onEvent() {
                taps++
            }
        })
        // Two clicks with no time between them; only the first gets through.
        view.performClick()
        view.performClick()
        assertEquals(1, taps)
    }

    @Test
    fun reportSslsEmptiesTheKey() {
        PrefsHelper.put("ssls_lb", "3")
        // After reporting, the test expects an empty string back under the key.
        LbStatsReporter().reportSsls()
        assertEquals("", PrefsHelper.getString("ssls_lb"))
    }

    @Test
    fun safeApiCallTurnsExceptionsIntoErrorsAndPassesResults() = runBlocking {
        // The thrown IOException comes back inside Error with its message intact; a block that
        // returns Success(7) passes through unchanged.
        val error = safeApiCall<Int> { throw IOException("offline") }
        assertTrue(error is ApiResult.Error && error.exception.message == "offline")
        val ok = safeApiCall { ApiResult.Success(7) }
        assertEquals(7, (ok as ApiResult.Success).data)
    }

    @Test
    fun launchUiRunsOnTheMainThread() {
        var thread: Thread? = null
        ScopedLaunchViewModel().launchUI { thread = Thread.currentThread() }
        // Draining the main looper runs whatever launchUI posted, so the check holds whether the
        // block ran inline or was dispatched.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper().thread, thread)
    }

    @Test
    fun delegateLayoutMeasuresSquareAndRoundsHalfHeight() {
        // Both flags and a colour are set, so the layout both squares itself and rounds by half
        // its height.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.rv_isWidthHeightEqual, "true")
            .addAttribute(R.attr.rv_isRadiusHalfHeight, "true")
            .addAttribute(R.attr.rv_backgroundColor, "#FF0000").build()
        val layout = DelegateConstraintLayout(activity, attrs)
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        layout.measure(exactly(200), exactly(100))
        layout.layout(0, 0, 200, 100)
        // The radius is half the 100 px height.
        assertEquals(50f, (layout.background as GradientDrawable).cornerRadius)
        layout.requestLayout()
        // After a new layout pass the height is forced up to the 200 px width.
        layout.measure(exactly(200), exactly(100))
        assertEquals(layout.measuredWidth, layout.measuredHeight)
        assertEquals(200, layout.measuredHeight)
    }

    @Test
    fun quitDialogCallsOnQuitThenCloses() {
        var quit = false
        val dialog = QuitDialog(activity)
        dialog.listener = object : QuitDialog.OnQuitListener {
            override fun onQuit() {
                quit = true
            }
        }
        dialog.show()
        // The quit dialog's slot holds a TextView label as its first child.
        assertEquals("广告", (dialog.findViewById<android.widget.FrameLayout>(R.id.fy_quit).getChildAt(0) as TextView).text)
        // One tap both reports the quit and dismisses the dialog.
        dialog.findViewById<TextView>(R.id.bt_quit).performClick()
        assertTrue(quit)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun saveSuccessFinishesItsActivity() {
        val dialog = SaveSuccessDialog(activity)
        dialog.show()
        // Confirming closes the dialog and also finishes the host activity.
        dialog.findViewById<TextView>(R.id.tv_successfully_saved_sure).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun locationDialogCancelCloses() {
        val dialog = LocationDialog(activity)
        dialog.show()
        // Width is 80% of the screen, truncated: a 1080 px screen gives 864.
        assertEquals((activity.resources.displayMetrics.widthPixels * 0.8f).toInt(), dialog.window!!.attributes.width)
        dialog.findViewById<TextView>(R.id.bt_cancle).performClick()
        assertFalse(dialog.isShowing)
    }
}
