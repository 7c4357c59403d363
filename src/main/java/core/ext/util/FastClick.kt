/*
 * Throttles actions with one timestamp shared by every caller, so any run blocks all others for
 * 500 ms.
 */
package core.ext.util

import android.os.SystemClock

private var lastFastClick = 0L

/** Runs the block unless the last run was less than half a second ago. */
fun onFastClick(block: () -> Unit) {
    val now = SystemClock.elapsedRealtime()
    // 0 marks never run, so the first call passes: a run at 1000 ms drops one at 1400 and lets one
    // at 1500 through.
    if (lastFastClick == 0L || now - lastFastClick >= 500) {
        lastFastClick = now
        block()
    }
}
