/*
 * Shows a quit confirmation dialog from R.layout.dialog_quit. The host assigns listener, and the
 * quit button reports to it before closing, while cancel only closes the dialog.
 */
package app.ui.dialog

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.cs.camera.syxjdk.R
import app.base.core.CommonDialog
import app.ui.util.DialogUtils

class QuitDialog(context: Context) : CommonDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_quit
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
        val layout = findViewById<FrameLayout>(R.id.fy_quit)
        // mContext must hold an Activity, or this cast throws ClassCastException.
        DialogUtils.applyLayout(mContext as Activity, layout, 1)
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            // With no listener set, quit only dismisses the dialog; otherwise onQuit runs first,
            // then dismiss.
            listener?.onQuit()
            dismiss()
        }
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }

    var listener: OnQuitListener? = null

    interface OnQuitListener {
        fun onQuit()
    }
}
