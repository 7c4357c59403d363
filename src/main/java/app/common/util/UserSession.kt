package app.common.util

import android.app.Activity
import android.widget.FrameLayout
import app.core.util.PrefsHelper
import stubs.ads.AdStandIn

object UserSession {

    fun isLoggedIn(): Boolean = PrefsHelper.getBoolean("is_login")

    fun runOnMain(activity: Activity, block: () -> Unit) = activity.runOnUiThread(block)

    /** The profile shows on the Mine page itself: it is refreshed from the stored login. */
    fun showProfile(activity: Activity) {
        activity.recreate()
    }

    fun showNative(activity: Activity, container: FrameLayout) = AdStandIn.show(activity, container)

    /** 13812345678 -> 138****5678 */
    fun maskPhone(phone: String?): CharSequence =
        if (phone == null || phone.length < 7) phone.orEmpty() else phone.replaceRange(3, phone.length - 4, "****")
}
