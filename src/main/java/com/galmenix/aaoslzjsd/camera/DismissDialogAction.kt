package com.galmenix.aaoslzjsd.camera

import com.shared.bean.CameraController

class DismissDialogAction(
    private val activity: HomeCameraActivity,
    private val mode: CameraController
) : () -> Unit {

    override fun invoke() {
        // The controller is set before the refresh so the refresh uses this mode. Dismiss is skipped
        // when there is no dialog.
        activity.cameraController = mode
        activity.refreshWatermark()
        activity.watermarkDialog?.dismiss()
    }
}
