/*
 * Back button plus two entries, each passing WebPage.open a key and a title.
 */
package com.solvivel.ui.mine

import android.widget.ImageView
import android.widget.TextView
import app.ui.main.web.WebPage
import com.app.ui.base.BaseActivity2
import com.cs.camera.syxjdk.R

/** The agreements: each entry opens its stored page. */
class PolicyActivity : BaseActivity2() {

    override fun getLayoutId(): Int = R.layout.activity_policy

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // privacy_agreement is the preference key that StartTest shows the splash filling with the
        // privacy page's address.
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener { WebPage.open(this, "privacy_agreement", "隐私政策") }
        findViewById<TextView>(R.id.tv_user).setOnClickListener { WebPage.open(this, "user_agreement", "用户协议") }
    }
}
