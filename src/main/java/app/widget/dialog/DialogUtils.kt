/*
 * Update prompt built from version fields: it shows the version and its notes, opens downloadUrl
 * in an external viewer, and when mustUpdate is true it hides cancel and blocks dismissal.
 */
package app.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cs.camera.syxjdk.R

/** The update dialog: a must-update version can't be put off. */
class DialogUtils(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : Dialog(activity, R.style.DialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)
        // Not cancelable means back presses and outside touches leave it open.
        setCancelable(!mustUpdate)
        findViewById<TextView>(R.id.tv_version).text = "发现新版本 $versionId"
        findViewById<TextView>(R.id.tv_body).text = versionBody
        findViewById<TextView>(R.id.tv_cancel).visibility = if (mustUpdate) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            // Tapping update does not dismiss the dialog, so a forced prompt is still there after
            // the viewer returns.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
        }
    }
}
