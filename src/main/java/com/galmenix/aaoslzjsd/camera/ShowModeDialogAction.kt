/*
 * Shows the watermark picker dialog. The dialog is created and given a ModeSelectListener only on
 * first use and stored on the activity, so later calls reuse that same instance.
 */
package com.galmenix.aaoslzjsd.camera

import com.galmenix.aaoslzjsd.cbvdjamx.watermark.WatermarkPickerDialog

/**
 * 功能：切换水印弹窗
 * 作用：用于切换水印
 */
class ShowModeDialogAction(private val activity: HomeCameraActivity) : () -> Unit {

    override fun invoke() {
        if (activity.watermarkDialog == null) {
            activity.watermarkDialog = WatermarkPickerDialog(activity)
            activity.watermarkDialog?.setOnTagSelectListener(ModeSelectListener(activity))
        }
        activity.watermarkDialog?.show()
    }
}
