package com.galmenix.aaoslzjsd.camera

import com.shared.bean.CameraController

class DismissDialogAction(
    private val activity: HomeCameraActivity,
    private val mode: CameraController
) : Function0<Unit> {

    override fun invoke() {
        // The callback is set before the refresh so the refresh uses this mode. Dismiss is skipped
        // when there is no listener.
        activity.setCallback(mode)
        activity.refreshCamera()
        activity.getStateListener()?.dismiss()
    }
}
