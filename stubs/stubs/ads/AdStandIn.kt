// Stand-in for the ad SDK: the app's ad slots get one plain labelled view instead of an ad.
package stubs.ads

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

object AdStandIn {

    fun show(activity: Activity, container: FrameLayout) {
        container.removeAllViews()
        container.addView(TextView(activity).apply {
            text = "广告"
            gravity = Gravity.CENTER
            setTextColor(Color.DKGRAY)
            setBackgroundColor(Color.LTGRAY)
        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }
}
