package com.galmenix.aaoslzjsd.camera

import common.ui.dialog.DialogUtils

/**
 * 功能：连拍模式
 * 作用：用于切换连拍
 */
class ContinuousModeAction(private val activity: HomeCameraActivity) : () -> Unit {

    override fun invoke() {
        // The mode toggle is handed to the camera permission request rather than run directly.
        DialogUtils.requestPermission(activity, DialogUtils.getCameraPermissions(), 2, ContinuousModeUpdater(activity))
    }
}
