package com.galmenix.aaoslzjsd.camera

import android.Manifest
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.core.util.PermissionHelper
import com.cs.camera.syxjdk.R

class CameraPermissionAction(
    private val activity: HomeCameraActivity
) : () -> Unit {

    override fun invoke() {
        if (PermissionHelper(activity).hasPermission(Manifest.permission.CAMERA)) {
            // The jigsaw flag is toggled first because the branch below reads the new value, not
            // the old one.
            activity.jigsawMode = !activity.jigsawMode
            // Each toggle goes back to single shots, whichever way the state flips.
            activity.burstCount = 1
            val continuousIcon: Drawable = activity.getResources().getDrawable(R.mipmap.continuous_one, null)
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or nothing is shown.
            continuousIcon.setBounds(0, 0, continuousIcon.getMinimumWidth(), continuousIcon.getMinimumHeight())
            activity.findViewById<TextView>(R.id.home_camera_image_continuous)
                .setCompoundDrawables(null, continuousIcon, null, null)
            activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).setVisibility(View.GONE)
            activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).setText("")
            if (activity.jigsawMode) {
                val jigsawIcon: Drawable = activity.getResources().getDrawable(R.mipmap.jigsaw_on, null)
                jigsawIcon.setBounds(0, 0, jigsawIcon.getMinimumWidth(), jigsawIcon.getMinimumHeight())
                activity.findViewById<TextView>(R.id.home_camera_image_jigsaw)
                    .setCompoundDrawables(null, jigsawIcon, null, null)
                // Jigsaw mode hides the continuous button and the watermark, location and
                // mark panels, and shows palaces and return instead. The else branch reverses each
                // of these.
                activity.findViewById<TextView>(R.id.home_camera_image_continuous).setVisibility(View.GONE)
                val palacesIcon: Drawable = activity.getResources().getDrawable(R.mipmap.jigsaw_off, null)
                palacesIcon.setBounds(0, 0, palacesIcon.getMinimumWidth(), palacesIcon.getMinimumHeight())
                activity.findViewById<TextView>(R.id.home_camera_image_palaces)
                    .setCompoundDrawables(null, palacesIcon, null, null)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setVisibility(View.VISIBLE)
                activity.findViewById<ImageView>(R.id.home_camera_jigsaw_return).setVisibility(View.VISIBLE)
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).setVisibility(View.GONE)
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).setVisibility(View.GONE)
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).setVisibility(View.GONE)
            } else {
                val jigsawIcon: Drawable = activity.getResources().getDrawable(R.mipmap.jigsaw_off, null)
                jigsawIcon.setBounds(0, 0, jigsawIcon.getMinimumWidth(), jigsawIcon.getMinimumHeight())
                activity.findViewById<TextView>(R.id.home_camera_image_jigsaw)
                    .setCompoundDrawables(null, jigsawIcon, null, null)
                activity.findViewById<TextView>(R.id.home_camera_image_continuous).setVisibility(View.VISIBLE)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setVisibility(View.GONE)
                activity.findViewById<ImageView>(R.id.home_camera_jigsaw_return).setVisibility(View.GONE)
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).setVisibility(View.VISIBLE)
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).setVisibility(View.VISIBLE)
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).setVisibility(View.VISIBLE)
            }
            // This runs after either branch has set the views for the new mode.
            activity.resizePreview()
        } else {
            // Without camera permission nothing is toggled; the camera is asked for instead.
            activity.requestCamera(0, true)
        }
    }
}

/**
 * 功能：摄像头权限设置
 * 作用：用于设置摄像头权限
 */
class SwitchCameraAction(private val activity: HomeCameraActivity) : () -> Unit {

    override fun invoke() {
        val permissionHelper = PermissionHelper(activity)
        // The camera is switched only when CAMERA is granted; otherwise requestCamera(0, true)
        // runs instead.
        if (permissionHelper.hasPermission(Manifest.permission.CAMERA)) {
            activity.switchCamera()
        } else {
            activity.requestCamera(0, true)
        }
    }
}
