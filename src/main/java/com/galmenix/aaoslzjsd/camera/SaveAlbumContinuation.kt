/*
 * Rebinds the camera, shows a saved-to-album toast, then reopens the camera half a second later.
 */
package com.galmenix.aaoslzjsd.camera

import app.core.util.ToastUtils
import kotlinx.coroutines.delay

class SaveAlbumContinuation(
    private val activity: HomeCameraActivity
) {

    suspend fun run() {
        activity.startCameraBinding()
        ToastUtils.show("已保存到相册")
        delay(500)
        activity.openCamera()
    }
}
