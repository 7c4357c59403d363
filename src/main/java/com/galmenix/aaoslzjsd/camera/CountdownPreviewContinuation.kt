package com.galmenix.aaoslzjsd.camera

import android.view.View
import androidx.camera.view.PreviewView
import com.cs.camera.syxjdk.R
import kotlinx.coroutines.delay

class CountdownPreviewContinuation(
    private val activity: HomeCameraActivity
) {

    suspend fun run() {
        val limit = activity.burstCount
        var i = 0
        // This runs burstCount times, one second apart, passing a 0-based index. A value of
        // zero or less skips it.
        while (i < limit) {
            delay(1000)
            activity.findViewById<PreviewView>(R.id.home_camera_previewView).setVisibility(View.VISIBLE)
            activity.takeBurstPhoto(i)
            i++
        }
    }
}
