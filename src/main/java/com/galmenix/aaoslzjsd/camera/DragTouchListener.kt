/*
 * Lets a view be dragged inside a fixed-size container by moving its left and top margins. Each
 * move adds the change in raw pixels since the last event, clamps the result, and copies the
 * margins into the activity's camera controller, which must be non-null while dragging.
 */
package com.galmenix.aaoslzjsd.camera

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

class DragTouchListener(
    private val containerWidth: Int,
    private val containerHeight: Int,
    private val activity: HomeCameraActivity
) : View.OnTouchListener {

    /**
     * Last raw screen position; set on ACTION_DOWN so the first move measures from the touch
     * point.
     */
    private var lastX = 0
    private var lastY = 0

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX.toInt()
                lastY = event.rawY.toInt()
            }
            MotionEvent.ACTION_MOVE -> {
                // Raw coordinates are screen-based, so the delta stays steady while the view moves
                // under the finger.
                val dx = event.rawX.toInt() - lastX
                val dy = event.rawY.toInt() - lastY
                lastX = event.rawX.toInt()
                lastY = event.rawY.toInt()
                val lp = v.layoutParams
                if (lp is ViewGroup.MarginLayoutParams) {
                    val top = lp.topMargin
                    val left = lp.leftMargin
                    // Keep the view inside the container bounds
                    var newLeft = left + dx
                    if (newLeft < 0) {
                        newLeft = 0
                    } else if (newLeft > (containerWidth - v.measuredWidth)) {
                        // Example: container 1000 wide, view 200, left 750, dx 100 gives 850,
                        // clamped to 800.
                        newLeft = containerWidth - v.measuredWidth
                    }
                    lp.leftMargin = newLeft
                    var newTop = top + dy
                    if (newTop < 0) {
                        newTop = 0
                    } else if (newTop > (containerHeight - v.measuredHeight)) {
                        newTop = containerHeight - v.measuredHeight
                    }
                    lp.topMargin = newTop
                    activity.cameraController!!.left = lp.leftMargin
                    activity.cameraController!!.top = lp.topMargin
                    v.layoutParams = lp
                }
            }
        }
        // Every event is consumed, so the view receives the rest of the gesture.
        return true
    }
}
