/*
 * Shows a location dialog built from R.layout.dialog_location, with a width ratio of 0.8 and null
 * gravity and animation style. Its only action is the cancel button, which dismisses it.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.cs.camera.syxjdk.R
import app.base.core.CommonDialog
import app.ui.util.DialogUtils

class LocationDialog(private val context: Context) : CommonDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_location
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

    override
    @SuppressLint("SetTextI18n")
    fun initViews() {
        val layout = findViewById<FrameLayout>(R.id.fy_location)
        // The constructor context must be an Activity, or this cast throws ClassCastException when
        // the views are set up.
        DialogUtils.applyLayout(this.context as Activity, layout, 1)
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }
}
