/*
 * Renders the selected watermark onto the activity's output image: when invoked, it reads
 * watermarkIndex, finds the matching watermark view and passes it with getOutputUri() to
 * applyWatermark. It keeps no state of its own. It relies on the activity's watermarkIndex,
 * rootView and views being ready before it is invoked, as when ApplyWatermarkAction passes it to
 * the dialog.
 */
package com.galmenix.aaoslzjsd.camera

import android.widget.LinearLayout
import com.cs.camera.syxjdk.R

/**
 * 功能：应用水印布局
 * 作用：用于水印布局
 */
class ApplyWatermarkLayout(private val activity: HomeCameraActivity) : () -> Unit {

    override fun invoke() {
        // watermarkIndex picks which watermark view is rendered onto the output URI; values outside 0
        // to 6 apply nothing.
        when (activity.watermarkIndex) {
            // Index 0 is looked up directly on the activity. Indexes 1 to 6 are searched under
            // rootView and cast to LinearLayout.
            0 -> activity.applyWatermark(activity.getOutputUri(), activity.findViewById(R.id.home_camera_mark_0))
            1 -> {
                // For example, watermarkIndex 1 selects home_camera_watermark_90 and 4 selects
                // home_camera_watermark_0, so the id suffixes do not follow the index order.
                val linearLayout = activity.rootView?.findViewById<LinearLayout>(R.id.home_camera_watermark_90)
                activity.applyWatermark(activity.getOutputUri(), linearLayout as LinearLayout)
            }
            2 -> {
                val linearLayout = activity.rootView?.findViewById<LinearLayout>(R.id.home_camera_watermark_180)
                activity.applyWatermark(activity.getOutputUri(), linearLayout as LinearLayout)
            }
            3 -> {
                val linearLayout = activity.rootView?.findViewById<LinearLayout>(R.id.home_camera_watermark_270)
                activity.applyWatermark(activity.getOutputUri(), linearLayout as LinearLayout)
            }
            4 -> {
                val linearLayout = activity.rootView?.findViewById<LinearLayout>(R.id.home_camera_watermark_0)
                activity.applyWatermark(activity.getOutputUri(), linearLayout as LinearLayout)
            }
            5 -> {
                val linearLayout = activity.rootView?.findViewById<LinearLayout>(R.id.home_camera_watermark_90_2)
                activity.applyWatermark(activity.getOutputUri(), linearLayout as LinearLayout)
            }
            6 -> {
                val linearLayout = activity.rootView?.findViewById<LinearLayout>(R.id.home_camera_watermark_180_2)
                activity.applyWatermark(activity.getOutputUri(), linearLayout as LinearLayout)
            }
        }
    }
}
