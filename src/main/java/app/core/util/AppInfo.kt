/*
 * Reads this app's own version name from the package manager; currentVersion turns a missing name
 * into an empty string.
 */
package app.core.util

import com.base.app.AppContextHolder

object AppInfo {

    fun getVersionName(): String? {
        val context = AppContextHolder.context
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    fun currentVersion(): String = getVersionName().orEmpty()
}
