package com.galmenix.aaoslzjsd.camera

import android.widget.FrameLayout
import com.cs.camera.syxjdk.R
import com.galmenix.aaoslzjsd.cbvdjamx.watermark.WatermarkPickerDialog
import com.shared.bean.CameraController
import app.ui.util.DialogUtils

/**
 * 功能：水印实时切换回调
 * 作用：用于选择水印回调接口
 */
class ModeSelectListener(private val activity: HomeCameraActivity) : WatermarkPickerDialog.OnTagSelectListener {

    /**
     * The chosen mode is applied through DismissDialogAction inside a dialog, not directly.
     */
    override fun onSelect(mode: CameraController) {
        DialogUtils.showDialog(activity, DismissDialogAction(activity, mode))
    }

    /**
     * Reset drops the activity's controller and empties home_camera_mark, so no watermark overlay is
     * left.
     */
    override fun onReset() {
        activity.cameraController = null
        activity.findViewById<FrameLayout>(R.id.home_camera_mark).removeAllViews()
    }
}
