/*
 * Tests the feedback form and the mine screen against a local ApiServer. Each test starts the
 * server on a fresh copy of stubs/data and reads that copy's files back: submitted feedback lands
 * in feedback.json, and the version offered for update comes from config.json. start initializes
 * AppContextHolder first and then calls startApiServer, which stores the server's base URL through
 * PrefsHelper; stop shuts the server down after each test. Menu entries on the mine screen are
 * tapped by adapter position after a manual layout.
 */
package com.solvivel

import app.core.util.VersionChecker
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.core.util.PrefsHelper
import app.ui.main.web.WebActivity
import com.base.app.AppContextHolder
import com.cs.camera.syxjdk.R
import com.google.gson.JsonParser
import com.solvivel.ui.login.LoginActivity
import com.solvivel.ui.mine.FeedbackActivity
import com.solvivel.ui.mine.MineActivity
import com.solvivel.ui.mine.PolicyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiServer
import testutil.startApiServer
import testutil.waitFor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedbackMineTest {

    private lateinit var server: ApiServer
    private lateinit var data: File

    @Before
    fun start() {
        AppContextHolder.initialize()
        // first is the running server; second is the data folder it reads and writes.
        startApiServer().let { server = it.first; data = it.second }
    }

    @After
    fun stop() = server.stop()

    private fun feedback(intent: Intent = Intent()): FeedbackActivity =
        Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()

    private fun submit(activity: FeedbackActivity, phone: String, content: String) {
        activity.findViewById<EditText>(R.id.et_phone).setText(phone)
        activity.findViewById<EditText>(R.id.et_idea).setText(content)
        activity.findViewById<TextView>(R.id.tv_commit).performClick()
    }

    /**
     * Gives null when the server never wrote feedback.json; otherwise the file's JSON array, with
     * one element per submission.
     */
    private fun received() = File(data, "feedback.json").takeIf { it.exists() }?.let { JsonParser.parseString(it.readText()).asJsonArray }

    @Test
    fun validFeedbackReachesTheServerAndCloses() {
        val activity = feedback()
        activity.findViewById<android.widget.RadioButton>(R.id.rb_gz).isChecked = true
        // The leading spaces and trailing newline are expected to be trimmed before sending, as
        // the content assertion below shows.
        submit(activity, "13812345678", "  拍照时闪退\n")
        assertTrue(waitFor { activity.isFinishing })
        val sent = received()!![0].asJsonObject
        assertEquals("syxjdk", sent["appSource"].asString)
        assertEquals("拍照时闪退", sent["content"].asString)
        assertEquals("13812345678", sent["contactInformation"].asString)
        assertEquals(3, sent["feedbackType"].asInt)
        assertEquals("1.0.0", sent["appVersion"].asString)
        assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyPhoneIsRefusedAndNothingSent() {
        val activity = feedback()
        submit(activity, "", "内容")
        // The return value is ignored; the call only drains the looper until some toast appears or
        // five seconds pass.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        // null means feedback.json was never created, so no request reached the server.
        assertEquals(null, received())
    }

    @Test
    fun complaintModeSendsTypeTwo() {
        val activity = feedback(Intent().putExtra("jubao_type", 11))
        assertEquals("投诉举报", activity.findViewById<TextView>(R.id.tv_title).text)
        submit(activity, "13812345678", "投诉内容")
        assertTrue(waitFor { received() != null })
        assertEquals(2, received()!![0].asJsonObject["feedbackType"].asInt)
    }

    private fun tapMenu(activity: MineActivity, index: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.rv_service)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Positions used in these tests: 1 opens PolicyActivity, 3 checks the version and 5 opens
        // the SDK list page.
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    }

    @Test
    fun newerServerVersionShowsTheUpdateDialog() {
        val activity = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        tapMenu(activity, 3)
        // The server's version 1.0.1 in config.json is above the app's 1.0.0, so an update dialog
        // is expected rather than a toast.
        assertTrue(waitFor { ShadowDialog.getLatestDialog() is app.widget.dialog.DialogUtils })
        assertEquals("修复已知问题", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_body).text)
    }

    @Test
    fun equalServerVersionToastsLatest() {
        val config = File(data, "config.json")
        // Lowers the server's version to the app's 1.0.0 by replacing every occurrence of 1.0.1 in
        // the file; equal versions should give no update.
        config.writeText(config.readText().replace("1.0.1", "1.0.0"))
        val activity = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        tapMenu(activity, 3)
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == "您已是最新版本" })
    }

    @Test
    fun loginShowsMaskedPhoneAndLogoutClearsIt() {
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        assertEquals("点击头像登录", mine.findViewById<TextView>(R.id.tv_username).text.toString())
        mine.findViewById<AppCompatImageView>(R.id.iv_avatar).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(mine).nextStartedActivity.component!!.className)
        // The started intent is not used: a fresh LoginActivity is built directly, and the click
        // is expected to finish it synchronously.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_phone).setText("13812345678")
        login.findViewById<EditText>(R.id.et_code).setText("1234")
        login.findViewById<TextView>(R.id.tv_login).performClick()
        assertTrue(login.isFinishing)
        // waitFor { true } idles the main looper once and returns at once, letting posted work
        // update the mine screen.
        waitFor { true }
        // The expected mask keeps the first three and last four digits, so 13812345678 becomes
        // 138****5678.
        assertEquals("138****5678", mine.findViewById<TextView>(R.id.tv_username).text.toString())
        mine.findViewById<TextView>(R.id.tv_logout).performClick()
        waitFor { true }
        assertEquals("点击头像登录", mine.findViewById<TextView>(R.id.tv_username).text.toString())
        // Logging out must also clear the is_login preference, not only the label.
        assertFalse(PrefsHelper.getBoolean("is_login"))
    }

    @Test
    fun sdkListOpensTheStoredPage() {
        PrefsHelper.put("sdk_list_agreement", "https://example.org/sdk.html")
        val activity = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        tapMenu(activity, 5)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component!!.className)
        assertEquals("https://example.org/sdk.html", started.getStringExtra("url"))
        val page = Robolectric.buildActivity(WebActivity::class.java, started).setup().get()
        assertEquals("第三方SDK", page.findViewById<TextView>(R.id.tv_title).text)
    }

    @Test
    fun policyEntryOpensTheStoredPrivacyPage() {
        PrefsHelper.put("privacy_agreement", "https://example.org/privacy.html")
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        tapMenu(mine, 1)
        val policy = Robolectric.buildActivity(PolicyActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        policy.findViewById<TextView>(R.id.tv_privacy).performClick()
        assertEquals("https://example.org/privacy.html", shadowOf(policy).nextStartedActivity.getStringExtra("url"))
    }

    @Test
    fun failedSubmitStillAnswersWithText() {
        // With the server stopped, the request fails. The form is still expected to close and to
        // toast a text that starts with the failure prefix.
        server.stop()
        val activity = feedback()
        submit(activity, "13812345678", "内容")
        assertTrue(waitFor { activity.isFinishing })
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("提交失败"))
    }

    @Test
    fun longContentWarnsAtTheLimit() {
        // Setting 200 characters is expected to show the limit toast right away, with no submit.
        feedback().findViewById<EditText>(R.id.et_idea).setText("字".repeat(200))
        waitFor { true }
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun versionsCompareByNumber() {
        // Parts are compared as numbers: 10 is above 9 although "10" sorts before "9" as a string.
        // 1.2.0 against 1.2 needs no update, and a lower server version never does.
        assertTrue(VersionChecker.needsUpdate("1.2.9", "1.2.10"))
        assertFalse(VersionChecker.needsUpdate("1.2.0", "1.2"))
        assertFalse(VersionChecker.needsUpdate("2.0", "1.9.9"))
    }
}
