/*
 * Both calls build and apply ImmersionBar settings for one activity: setupTopBar hands it the bar
 * to keep clear of the status bar, and setupStatusBar chooses dark status-bar text by default.
 */
package app.core.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Status-bar helper on ImmersionBar: the top bar sits below the status bar.
 */
object ThemeHelper {

    fun setupTopBar(activity: Activity, topBar: View) {
        ImmersionBar.with(activity).titleBar(topBar).init()
    }

    fun setupStatusBar(activity: Activity, darkFont: Boolean = true) {
        ImmersionBar.with(activity).statusBarDarkFont(darkFont).init()
    }
}
