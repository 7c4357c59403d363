/*
 * Shows a short toast from any thread by posting it to the main looper with the application
 * context.
 */
package app.core.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.base.app.AppContextHolder

object ToastUtils {

    fun show(msg: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(AppContextHolder.context, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
