package com.galmenix.aaoslzjsd.camera

import android.Manifest
import android.util.Size
import android.widget.TextView
import com.cs.camera.syxjdk.R
import app.core.util.PermissionHelper

/**
 * Cycles the preview size one step per call. Without camera permission it only calls
 * requestCamera(0, true) and returns.
 */
class CameraProportionAction(private val activity: HomeCameraActivity) : () -> Unit {
    override fun invoke() {
        if (!PermissionHelper(activity).hasPermission(Manifest.permission.CAMERA)) {
            activity.requestCamera(0, true)
            return
        }
        // cycles the preview ratio: 3:4 -> 1:1 -> 9:16 -> full -> 3:4
        when (activity.previewSize.height) {
            (activity.aspectRatio4to3 * activity.previewWidth).toInt() -> {
                // Each branch matches the height that the previous step wrote. Both sides use the
                // same expression and toInt, so truncation gives the same value on both.
                activity.previewSize = Size(activity.previewWidth, activity.previewWidth)
                activity.findViewById<TextView>(R.id.home_camera_image_proportion).text = "1:1"
            }
            activity.previewWidth -> {
                activity.previewSize = Size(activity.previewWidth, (activity.aspectRatio16to9 * activity.previewWidth).toInt())
                activity.findViewById<TextView>(R.id.home_camera_image_proportion).text = "9:16"
            }
            (activity.aspectRatio16to9 * activity.previewWidth).toInt() -> {
                // The full step takes its height from screenHeight. Unless that equals another
                // step's height, the next call falls to else and returns to 3:4.
                activity.previewSize = Size(activity.previewWidth, activity.screenHeight)
                activity.findViewById<TextView>(R.id.home_camera_image_proportion).text = "full"
            }
            else -> {
                // Any height that matches no step, including the first call, restarts the cycle at
                // 3:4.
                activity.previewSize = Size(activity.previewWidth, (activity.aspectRatio4to3 * activity.previewWidth).toInt())
                activity.findViewById<TextView>(R.id.home_camera_image_proportion).text = "3:4"
            }
        }
        // Runs only after previewSize and the label are set.
        activity.hidePreviewWhileResizing()
        activity.resizePreview()
    }
}
