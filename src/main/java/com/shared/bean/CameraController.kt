/*
 * Mutable holder that CameraTest assigns to the camera screen to choose its watermark; left and
 * top start at 0.
 */
package com.shared.bean

/** A watermark tag; left and top keep where the watermark was dragged to. */
class CameraController(var id: Int, var isSelect: Boolean, var name: String) {
    var left: Int = 0
    var top: Int = 0
}
