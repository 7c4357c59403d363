/*
 * Answers whether the wrapped activity already holds one runtime permission, without asking the
 * user.
 */
package app.core.util

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class PermissionHelper(private val activity: Activity) {

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
}
