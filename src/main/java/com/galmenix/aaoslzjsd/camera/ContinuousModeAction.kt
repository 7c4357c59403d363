/*
 * Requests camera permissions with request code 2 and passes ContinuousModeUpdater as the
 * callback.
 */
package com.galmenix.aaoslzjsd.camera

import app.ui.util.DialogUtils

/**
 * 功能：连拍模式
 * 作用：用于切换连拍
 */
class ContinuousModeAction(private val activity: HomeCameraActivity) : () -> Unit {

    override fun invoke() {
        DialogUtils.requestPermission(activity, DialogUtils.cameraPermissions(), 2, ContinuousModeUpdater(activity))
    }
}
