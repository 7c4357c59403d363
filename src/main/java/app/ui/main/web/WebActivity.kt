/*
 * Shows the url extra in a WebView under the title extra, with a back button that finishes the
 * screen.
 */
package app.ui.main.web

import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.app.ui.base.BaseActivity2
import com.cs.camera.syxjdk.R

class WebActivity : BaseActivity2() {

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps link navigation inside this WebView; a missing url loads an
        // empty string.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url").orEmpty())
    }
}
