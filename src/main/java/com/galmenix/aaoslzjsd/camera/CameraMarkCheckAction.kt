/*
 * A no-argument function object: when a captured image exists and the home_camera_mark frame is
 * visible, it requests camera permissions with request code 3 and a PermissionRequestAction;
 * otherwise it shows a LocationDialog.
 */
package com.galmenix.aaoslzjsd.camera

import android.view.View
import android.widget.FrameLayout
import com.cs.camera.syxjdk.R
import app.ui.dialog.LocationDialog
import app.ui.util.DialogUtils

class CameraMarkCheckAction(private val activity: HomeCameraActivity) : () -> Unit {
    override fun invoke() {
        if (activity.capturedImage != null && activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility == View.VISIBLE) {
            DialogUtils.requestPermission(activity, DialogUtils.cameraPermissions(), 3, PermissionRequestAction(activity))
        }else{
            LocationDialog(activity).show()
        }
    }
}
