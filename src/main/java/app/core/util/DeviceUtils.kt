/*
 * Returns the ANDROID_ID from secure settings; AppContextHolder.context must already be set.
 */
package app.core.util

import android.provider.Settings
import com.base.app.AppContextHolder

object DeviceUtils {

    fun getDeviceId(): String? =
        Settings.Secure.getString(AppContextHolder.context.contentResolver, Settings.Secure.ANDROID_ID)
}
