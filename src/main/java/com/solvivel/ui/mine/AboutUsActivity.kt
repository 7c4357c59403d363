/*
 * Screen with a back button and the app version after a label; FoundationTest also uses it as a
 * plain host activity.
 */
package com.solvivel.ui.mine

import android.widget.ImageView
import android.widget.TextView
import app.core.util.AppInfo
import com.app.ui.base.BaseActivity2
import com.cs.camera.syxjdk.R

class AboutUsActivity : BaseActivity2() {

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_version).text = "版本 " + AppInfo.currentVersion()
    }
}
