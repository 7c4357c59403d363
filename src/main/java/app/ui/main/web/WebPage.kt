/*
 * Resolves the page address and starts WebActivity with url, title and type extras.
 */
package app.ui.main.web

import android.content.Context
import android.content.Intent
import app.core.util.PrefsHelper

/**
 * Opens a page in the app's web screen. A value that is not an http(s) URL is the key under which
 * the URL is stored.
 */
object WebPage {

    fun open(context: Context, urlOrKey: String, title: String, type: Int = 1) {
        val url = if (urlOrKey.startsWith("http://") || urlOrKey.startsWith("https://")) urlOrKey
        else PrefsHelper.getString(urlOrKey).orEmpty()
        context.startActivity(Intent(context, WebActivity::class.java)
            .putExtra("url", url).putExtra("title", title).putExtra("type", type)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
