/*
 * Reads the CHANNEL string from the application's manifest meta-data; getChannel maps its absence
 * to an empty string.
 */
package app.core.util

import android.content.Context
import android.content.pm.PackageManager

/** The distribution channel, from the manifest's CHANNEL meta-data. */
object ChannelUtil {

    fun getChannel(context: Context): String = getChannelName(context).orEmpty()

    fun getChannelName(context: Context): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("CHANNEL")
}
