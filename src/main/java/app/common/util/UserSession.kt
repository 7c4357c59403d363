/*
 * Login-state helpers built on the is_login boolean in PrefsHelper, which reads false when it was
 * never set.
 */
package app.common.util

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import app.core.util.PrefsHelper
import com.solvivel.ui.login.LoginActivity
import stubs.ads.AdStandIn

object UserSession {

    fun isLoggedIn(): Boolean = PrefsHelper.getBoolean("is_login")

    fun runOnMain(activity: Activity, block: () -> Unit) = activity.runOnUiThread(block)

    /** The profile is the Mine page itself; logged out, the avatar leads to the login screen. */
    fun showProfile(activity: Activity) {
        // Request code 100 lets the caller's onActivityResult recognise the login result; when
        // logged in nothing happens.
        if (!isLoggedIn()) activity.startActivityForResult(Intent(activity, LoginActivity::class.java), 100)
    }

    fun showNative(activity: Activity, container: FrameLayout) = AdStandIn.show(activity, container)

    /** 13812345678 -> 138****5678 */
    fun maskPhone(phone: String?): CharSequence =
        if (phone == null || phone.length < 7) phone.orEmpty() else phone.replaceRange(3, phone.length - 4, "****")
}
