/*
 * Robolectric tests for start-up and the main screen: the splash's agreement dialog and the
 * preferences it fills from a local server or a channel setting, tab switching and double back to
 * exit, and which home entries need login.
 */
package com.app

import app.ui.main.dialog.AgreementDialog
import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import app.core.util.PrefsHelper
import com.app.camera.splash.SplashActivity
import com.app.ui.MainActivity
import com.cs.camera.syxjdk.R
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import com.galmenix.aaoslzjsd.camera.ChoosePictureTTBaseActivity
import com.galmenix.aaoslzjsd.camera.HomeCameraActivity
import com.galmenix.aaoslzjsd.yydhjkd.HomeFragment
import com.solvivel.ui.login.LoginActivity
import com.solvivel.ui.mine.FeedbackActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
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

    /**
     * Only tests that start a server set this; stop skips it when null.
     */
    private var server: ApiServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    @Test
    fun firstLaunchAgreeFetchesAgreementsAndOpensMain() {
        server = startApiServer().first
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // waitFor polls until the fetch has stored the detailed-list key before the two other
        // addresses are compared.
        assertTrue(waitFor { PrefsHelper.getString("detailed_list_agreement") != null })
        assertEquals("http://127.0.0.1:8765/pages/privacy.html", PrefsHelper.getString("privacy_agreement"))
        assertEquals("http://127.0.0.1:8765/pages/sdk_list.html", PrefsHelper.getString("sdk_list_agreement"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Agreeing lets the rest of start-up go on.
        dialog.findViewById<android.widget.ImageView>(R.id.iv_agree).performClick()
        // Advances the main looper clock by three seconds so delayed start-up work runs before the
        // next activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // sk and appkey arrive from the server afterwards, so the test waits again for them.
        assertTrue(waitFor { PrefsHelper.getString("sk") == "local-sk" })
        assertEquals("syxjdk-local-appkey", PrefsHelper.getString("appkey"))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun cancelFinishesSplash() {
        // No server is needed: cancelling the agreement dialog only finishes the splash.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun baiduChannelStoresFixedUrls() {
        val app = RuntimeEnvironment.getApplication()
        // The CHANNEL meta-data is set before the splash is built, and with it the splash stores
        // fixed agreement addresses without any server.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.putString("CHANNEL", "baidu")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertTrue(PrefsHelper.getString("privacy_agreement")!!.endsWith("a94baef989304d2ca0b1a327c375851d.html"))
        assertTrue(PrefsHelper.getString("detailed_list_agreement")!!.endsWith("30e43258fc7541edb9b37721a28d9364.html"))
    }

    @Test
    fun tabsSwitchAndBackTwiceFinishes() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // ll_four shows the fragment tagged mineFragment; idle lets the fragment transaction
        // commit.
        main.findViewById<LinearLayout>(R.id.ll_four).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val mine = main.supportFragmentManager.findFragmentByTag("mineFragment")!!
        assertTrue(mine.isVisible)
        // A logged-out user sees the login prompt as the name, and tapping it opens LoginActivity.
        assertEquals("点击头像登录", mine.requireView().findViewById<TextView>(R.id.tv_username).text.toString())
        mine.requireView().findViewById<TextView>(R.id.tv_username).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // ll_one hides the mine fragment instead of removing it, and shows HomeFragment.
        main.findViewById<LinearLayout>(R.id.ll_one).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(mine.isHidden)
        assertTrue(main.supportFragmentManager.fragments.first { it is HomeFragment }.isVisible)
        main.findViewById<View>(R.id.tab_carme).performClick()
        assertEquals(HomeCameraActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // The first back only shows a toast; a second press right after finishes the screen.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    private fun home(): Pair<MainActivity, HomeFragment> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return main to main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
    }

    /**
     * Taps a view, drains the main looper and returns the next started intent, which Robolectric
     * removes from its queue, so each call sees only what that tap started; null when nothing
     * started.
     */
    private fun MainActivity.tap(id: Int): Intent? {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun homeEntriesNeedLogin() {
        val (main, _) = home()
        // Without is_login the report entry sends the user to LoginActivity.
        assertEquals(LoginActivity::class.java.name, main.tap(R.id.tv_report)!!.component!!.className)
    }

    @Test
    fun homeEntriesWhenLoggedIn() {
        // Set before MainActivity is built so the home screen starts logged in.
        PrefsHelper.put("is_login", true)
        val (main, fragment) = home()
        val report = main.tap(R.id.tv_report)!!
        assertEquals(FeedbackActivity::class.java.name, report.component!!.className)
        assertEquals(11, report.getIntExtra("jubao_type", 0))
        // iv_rxkt starts nothing and only shows a membership toast.
        assertNull(main.tap(R.id.iv_rxkt))
        assertEquals("该功能需开通会员后使用", ShadowToast.getTextOfLatestToast())
        // openType is called directly; it starts the picture chooser with the same type value, 6
        // here.
        fragment.openType(6)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(ChoosePictureTTBaseActivity::class.java.name, chooser.component!!.className)
        assertEquals(6, chooser.getIntExtra("type", 0))
    }

    @Test
    fun agreementLinkOpensTheStoredPage() {
        // A stored address is preset so the test can check that openPrivacy opens it unchanged.
        PrefsHelper.put("privacy_agreement", "https://example.org/privacy.html")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        AgreementDialog.PolicyOpener.openPrivacy(RuntimeEnvironment.getApplication())
        // openPrivacy also records that an agreement link was clicked.
        assertTrue(PrefsHelper.getBoolean("agreementDialogIsClick"))
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("https://example.org/privacy.html", page.getStringExtra("url"))
    }
}
