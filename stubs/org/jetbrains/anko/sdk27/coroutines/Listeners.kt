// Stand-in for Anko (not served): anko-sdk27-coroutines' onCheckedChange.
package org.jetbrains.anko.sdk27.coroutines

import android.widget.CompoundButton

/**
 * Calls the handler directly, while Anko launches it in a coroutine.
 */
fun CompoundButton.onCheckedChange(handler: (CompoundButton?, Boolean) -> Unit) {
    setOnCheckedChangeListener { button, isChecked -> handler(button, isChecked) }
}
