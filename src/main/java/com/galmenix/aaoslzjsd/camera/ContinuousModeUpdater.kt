/*
 * Advances the burst-shooting setting held on the activity and updates the matching indicator
 * views. Switching to 5 or 10 shots unbinds the camera, swaps the top drawable on
 * home_camera_image_continuous, shows the tip banner with its label, and hides ll_shuiyin,
 * ll_weizhi and the home_camera_mark overlay. Returning to 1 reverses those view changes.
 * ContinuousModeAction uses it as the callback of its permission request.
 */
package com.galmenix.aaoslzjsd.camera

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.cs.camera.syxjdk.R

/**
 * 功能：连拍模式更新器
 * 作用：用于连拍模式更新器
 */
class ContinuousModeUpdater(private val activity: HomeCameraActivity) : () -> Unit {

    /**
     * Each call cycles burstCount 1 → 5 → 10 → 1; any other value leaves state and views
     * untouched.
     */
    override fun invoke() {
        when (activity.burstCount) {
            1 -> {
                activity.burstCount = 5
                // The camera is unbound only when switching into a burst mode; the 10 → 1 branch
                // leaves the binding as it is.
                activity.unbindCamera()
                val drawable: Drawable = activity.resources.getDrawable(R.mipmap.continuous_five, null)
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first; with unset bounds the icon would not show.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = "5张连拍模式"
                // During burst mode these two rows and the mark overlay stay hidden; the 10 branch
                // makes all three visible again.
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
            }
            5 -> {
                activity.burstCount = 10
                activity.unbindCamera()
                val drawable: Drawable = activity.resources.getDrawable(R.mipmap.continuous_ten, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = "10张连拍模式"
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
            }
            10 -> {
                activity.burstCount = 1
                val drawable: Drawable = activity.resources.getDrawable(R.mipmap.continuous_one, null)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_continuous).setCompoundDrawables(null, drawable, null, null)
                activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).visibility = View.GONE
                // The label is cleared as well as hidden, so no burst text is left behind in
                // single-shot mode.
                activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).text = ""
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.VISIBLE
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.VISIBLE
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.VISIBLE
            }
        }
    }
}
