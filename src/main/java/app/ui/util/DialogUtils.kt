/*
 * Groups the app's preconditions: runtime permissions through the activity result registry, login,
 * membership, and a loading dialog around work. Each runs the caller's block only when its
 * condition holds, and otherwise opens the login screen or shows a toast. The permission and
 * loading helpers cast the activity, so callers must pass a ComponentActivity or a BaseActivity2
 * respectively.
 */
package app.ui.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager
import app.core.util.ToastUtils
import app.common.util.UserSession
import com.app.ui.base.BaseActivity2
import com.cs.camera.syxjdk.R
import com.solvivel.ui.login.LoginActivity
import stubs.ads.AdStandIn
import stubs.billing.BillingStandIn
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's gates and dialogs: each runs its block once its condition holds.
 */
object DialogUtils {

    /**
     * Appended to each registry key so repeated requests with the same request code never reuse a
     * key.
     */
    private val requestKeys = AtomicInteger()

    fun cameraPermissions(): Array<String> = arrayOf(Manifest.permission.CAMERA)

    /**
     * Runs onGranted at once when every permission is held, else asks for them and runs it on grant.
     */
    fun requestPermission(activity: Activity, permissions: Array<String>, requestCode: Int, onGranted: () -> Unit) {
        // Only permissions not yet granted are asked for; with none missing, onGranted runs at
        // once on the calling thread.
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            onGranted()
            return
        }
        // Registering on the registry directly, rather than through registerForActivityResult, is
        // allowed after the activity has started.
        val launcher = (activity as ComponentActivity).activityResultRegistry.register(
            "permission_${requestCode}_${requestKeys.incrementAndGet()}",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            if (result.isNotEmpty() && result.values.all { it }) onGranted() else ToastUtils.show("未获得所需权限")
        }
        launcher.launch(missing.toTypedArray())
    }

    fun requestStorage(activity: Activity, onGranted: () -> Unit) =
        requestPermission(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1, onGranted)

    /** Runs the action while the loading dialog shows. */
    fun showDialog(activity: Activity, action: () -> Unit) = runWithLoading(activity, loadingTag(), 1, action)

    fun loadingTag(): Int = R.string.wait_moment

    /** Shows the loading text, runs the block, and hides it again; n is the number of the loading style. */
    fun runWithLoading(activity: Activity, loadingText: Int, n: Int, block: () -> Unit) {
        (activity as BaseActivity2).showLoading(loadingText)
        // The block runs synchronously on the caller's thread; finally hides the dialog even when
        // the block throws.
        try {
            block()
        } finally {
            activity.hideLoading()
        }
    }

    fun checkLogin(activity: Activity, block: () -> Unit) {
        if (UserSession.isLoggedIn()) {
            block()
        } else {
            // When logged out only the login screen opens; the block does not run after the login.
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }

    fun checkVip(activity: Activity, block: () -> Unit) {
        if (BillingStandIn.isVip()) {
            block()
        } else {
            ToastUtils.show("该功能需开通会员后使用")
        }
    }

    fun applyLayout(activity: Activity, container: FrameLayout, type: Int = 1) {
        AdStandIn.show(activity, container)
    }

    /**
     * E.g. 13812345678 matches; 12812345678, whose second digit is 2, and any 10-digit number do
     * not.
     */
    fun isValidPhone(phone: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(phone)
}
