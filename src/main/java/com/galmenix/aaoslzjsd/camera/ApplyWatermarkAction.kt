/*
 * Shows a dialog through DialogUtils with an ApplyWatermarkLayout bound to the same activity.
 */
package com.galmenix.aaoslzjsd.camera

import app.ui.util.DialogUtils

/**
 * 功能：应用水印
 * 作用：用于水印布局
 */
class ApplyWatermarkAction(private val activity: HomeCameraActivity) : () -> Unit {

    override fun invoke() {
        DialogUtils.showDialog(activity, ApplyWatermarkLayout(activity))
    }
}
