package com.galmenix.aaoslzjsd.camera

import android.Manifest
import android.util.Size
import android.widget.TextView
import com.cs.camera.syxjdk.R
import app.core.util.PermissionHelper

/**
 * Cycles the preview size one step per call. Without camera permission it only calls
 * updateCameraConfig(0, true) and returns.
 */
class CameraProportionAction(private val activity: HomeCameraActivity) : () -> Unit {
    override fun invoke() {
        if (!PermissionHelper(activity).hasPermission(Manifest.permission.CAMERA)) {
            activity.updateCameraConfig(0, true)
            return
        }
        // cycles the preview ratio: 3:4 -> 1:1 -> 9:16 -> full -> 3:4
        when (activity.targetResolution.height) {
            (activity.aspectRatio4to3 * activity.targetRotation).toInt() -> {
                // Each branch matches the height that the previous step wrote. Both sides use the
                // same expression and toInt, so truncation gives the same value on both.
                activity.targetResolution2 = Size(activity.targetRotation, activity.targetRotation)
                activity.findViewById<TextView>(R.id.home_camera_image_proportion).text = "1:1"
            }
            activity.targetRotation -> {
                activity.targetResolution2 = Size(activity.targetRotation, (activity.aspectRatio16to9 * activity.targetRotation).toInt())
                activity.findViewById<TextView>(R.id.home_camera_image_proportion).text = "9:16"
            }
            (activity.aspectRatio16to9 * activity.targetRotation).toInt() -> {
                // The full step takes its height from cameraMode. Unless that equals another
                // step's height, the next call falls to else and returns to 3:4.
                activity.targetResolution2 = Size(activity.targetRotation, activity.cameraMode)
                activity.findViewById<TextView>(R.id.home_camera_image_proportion).text = "full"
            }
            else -> {
                // Any height that matches no step, including the first call, restarts the cycle at
                // 3:4.
                activity.targetResolution2 = Size(activity.targetRotation, (activity.aspectRatio4to3 * activity.targetRotation).toInt())
                activity.findViewById<TextView>(R.id.home_camera_image_proportion).text = "3:4"
            }
        }
        // Runs only after targetResolution2 and the label are set.
        activity.startCountDown()
        activity.updateDisplayRotation()
    }
}
