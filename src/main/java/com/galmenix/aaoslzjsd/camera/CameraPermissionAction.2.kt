package com.galmenix.aaoslzjsd.camera

import common.permission.helper.PermissionHelper

/**
 * 功能：摄像头权限设置
 * 作用：用于设置摄像头权限
 */
class CameraPermissionAction(private val activity: HomeCameraActivity) : () -> Unit {

    override fun invoke() {
        val permissionHelper = PermissionHelper(activity)
        // The camera is switched only when CAMERA is granted; otherwise updateCameraConfig(0,
        // true) runs instead.
        if (permissionHelper.hasPermission("android.permission.CAMERA")) {
            activity.switchCamera()
        } else {
            activity.updateCameraConfig(0, true)
        }
    }
}
