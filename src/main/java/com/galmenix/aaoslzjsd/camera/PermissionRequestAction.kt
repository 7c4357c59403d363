/*
 * When invoked, calls stopCamera on the given HomeCameraActivity.
 */
package com.galmenix.aaoslzjsd.camera

class PermissionRequestAction(private val activity: HomeCameraActivity) : () -> Unit {
    override fun invoke() {
        activity.stopCamera()
    }
}
