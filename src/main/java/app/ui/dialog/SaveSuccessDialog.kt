/*
 * Shows a save-success notice from R.layout.success_dialog. Its confirm button closes both the
 * dialog and the Activity passed to the constructor.
 */
package app.ui.dialog

import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.cs.camera.syxjdk.R
import app.base.core.CommonDialog
import app.ui.util.DialogUtils

class SaveSuccessDialog(private val activity: Activity) : CommonDialog(activity) {

    override fun getLayoutId(): Int {
        return R.layout.success_dialog
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getGravity(): Nothing? {
        return null
    }

    override fun getAnimationStyle(): Nothing? {
        return null
    }

    override fun initViews() {
        val layout = findViewById<FrameLayout>(R.id.fy_save)
        // mContext must be an Activity, or this cast throws ClassCastException.
        DialogUtils.applyLayout(mContext as Activity, layout, 1)
        findViewById<TextView>(R.id.tv_successfully_saved_sure).setOnClickListener {
            // The Activity is finished first, and the dialog is dismissed afterwards.
            activity.finish()
            dismiss()
        }
    }
}
