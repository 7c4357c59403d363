/*
 * Modal loading dialog with one text line; the layout is set in init so setText works even before
 * show.
 */
package app.ui.common.view.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.cs.camera.syxjdk.R

class LoadingDialog(context: Context) : Dialog(context, R.style.DialogStyle) {

    init {
        setContentView(R.layout.dialog_loading)
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.tv_loading).text = text
    }
}
