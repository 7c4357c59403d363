package com.app

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import app.core.util.PrefsHelper
import com.app.camera.splash.SplashActivity
import com.app.ui.MainActivity
import com.cs.camera.syxjdk.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.ApiServer
import testutil.startApiServer
import testutil.waitFor
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private var server: ApiServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    @Test
    fun firstLaunchAgreeFetchesAgreementsAndOpensMain() {
        server = startApiServer().first
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(waitFor { PrefsHelper.getString("detailed_list_agreement") != null })
        assertEquals("http://127.0.0.1:8765/pages/privacy.html", PrefsHelper.getString("privacy_agreement"))
        assertEquals("http://127.0.0.1:8765/pages/sdk_list.html", PrefsHelper.getString("sdk_list_agreement"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<android.widget.ImageView>(R.id.iv_agree).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun cancelFinishesSplash() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
    }
}
