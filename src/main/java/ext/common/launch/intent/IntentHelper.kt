/*
 * Starts an activity of the given class with the pairs packed into its extras; bundleOf throws for
 * a value type a Bundle can't hold.
 */
package ext.common.launch.intent

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf

object IntentHelper {

    fun start(context: Context, cls: Class<out Activity>, extras: Array<out Pair<String, Any?>>) {
        context.startActivity(Intent(context, cls).putExtras(bundleOf(*extras)))
    }
}
