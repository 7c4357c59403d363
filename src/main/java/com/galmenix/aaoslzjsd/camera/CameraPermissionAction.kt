package com.galmenix.aaoslzjsd.camera

import android.Manifest
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.core.CameraSelector
import app.core.util.PermissionHelper
import com.cs.camera.syxjdk.R

class CameraPermissionAction(
    private val activity: HomeCameraActivity
) : Function0<Unit> {

    override fun invoke() {
        if (PermissionHelper(activity).hasPermission(Manifest.permission.CAMERA)) {
            // The started flag is toggled first because the branch below reads the new value, not
            // the old one.
            activity.setStarted(!activity.isCameraStarted())
            // Each toggle resets the lens to the back camera, whichever way the state flips.
            activity.setLensFacing(CameraSelector.LENS_FACING_BACK)
            val drawableTop1: Drawable = activity.getResources().getDrawable(R.mipmap.continuous_one, null)
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or nothing is shown.
            drawableTop1.setBounds(0, 0, drawableTop1.getMinimumWidth(), drawableTop1.getMinimumHeight())
            activity.findViewById<TextView>(R.id.home_camera_image_continuous)
                .setCompoundDrawables(null, drawableTop1, null, null)
            activity.findViewById<LinearLayout>(R.id.home_camera_tip_continuous).setVisibility(View.GONE)
            activity.findViewById<TextView>(R.id.home_camera_tip_continuous_model).setText("")
            if (activity.isCameraStarted()) {
                activity.setRotation(1)
                val drawableTop5: Drawable = activity.getResources().getDrawable(R.mipmap.jigsaw_on, null)
                drawableTop5.setBounds(0, 0, drawableTop5.getMinimumWidth(), drawableTop5.getMinimumHeight())
                activity.findViewById<TextView>(R.id.home_camera_image_jigsaw)
                    .setCompoundDrawables(null, drawableTop5, null, null)
                // The started state hides the continuous button and the watermark, location and
                // mark panels, and shows palaces and return instead. The else branch reverses each
                // of these.
                activity.findViewById<TextView>(R.id.home_camera_image_continuous).setVisibility(View.GONE)
                val drawableTop3: Drawable = activity.getResources().getDrawable(R.mipmap.jigsaw_off, null)
                drawableTop3.setBounds(0, 0, drawableTop3.getMinimumWidth(), drawableTop3.getMinimumHeight())
                activity.findViewById<TextView>(R.id.home_camera_image_palaces)
                    .setCompoundDrawables(null, drawableTop3, null, null)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setVisibility(View.VISIBLE)
                activity.findViewById<ImageView>(R.id.home_camera_jigsaw_return).setVisibility(View.VISIBLE)
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).setVisibility(View.GONE)
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).setVisibility(View.GONE)
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).setVisibility(View.GONE)
            } else {
                activity.setRotation(0)
                val drawableTop2: Drawable = activity.getResources().getDrawable(R.mipmap.jigsaw_off, null)
                drawableTop2.setBounds(0, 0, drawableTop2.getMinimumWidth(), drawableTop2.getMinimumHeight())
                activity.findViewById<TextView>(R.id.home_camera_image_jigsaw)
                    .setCompoundDrawables(null, drawableTop2, null, null)
                activity.findViewById<TextView>(R.id.home_camera_image_continuous).setVisibility(View.VISIBLE)
                activity.findViewById<TextView>(R.id.home_camera_image_palaces).setVisibility(View.GONE)
                activity.findViewById<ImageView>(R.id.home_camera_jigsaw_return).setVisibility(View.GONE)
                activity.findViewById<LinearLayout>(R.id.ll_shuiyin).setVisibility(View.VISIBLE)
                activity.findViewById<LinearLayout>(R.id.ll_weizhi).setVisibility(View.VISIBLE)
                activity.findViewById<FrameLayout>(R.id.home_camera_mark).setVisibility(View.VISIBLE)
            }
            // This runs after either branch has set the rotation (1 when started, 0 when stopped).
            activity.updateDisplayRotation()
        } else {
            // Without camera permission nothing is toggled; only the camera config is updated.
            activity.updateCameraConfig(0, true)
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
        // The camera is switched only when CAMERA is granted; otherwise updateCameraConfig(0,
        // true) runs instead.
        if (permissionHelper.hasPermission(Manifest.permission.CAMERA)) {
            activity.switchCamera()
        } else {
            activity.updateCameraConfig(0, true)
        }
    }
}
