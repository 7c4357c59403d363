/*
 * Login screen: the tap reads the trimmed phone and code, asks SignInStandIn.login for a token
 * and, on success, records the session, posts LoginEvent and closes with RESULT_OK.
 */
package com.solvivel.ui.login

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.core.util.PrefsHelper
import app.core.util.ToastUtils
import com.app.ui.base.BaseActivity2
import com.cs.camera.syxjdk.R
import com.datamodel.bean.LoginEvent
import org.greenrobot.eventbus.EventBus
import stubs.signin.SignInStandIn

/** Sign-in with phone and code. */
class LoginActivity : BaseActivity2() {

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_login).setOnClickListener {
            val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
            val token = SignInStandIn.login(phone, findViewById<EditText>(R.id.et_code).text.toString().trim())
            // A null token leaves the screen open for another try after an error toast.
            if (token == null) {
                ToastUtils.show("手机号或验证码错误")
            } else {
                // StartTest shows is_login unlocking home entries that otherwise open this screen;
                // the keys are written before the post so a subscriber reading them on delivery
                // sees the new session.
                PrefsHelper.put("is_login", true)
                PrefsHelper.put("login_token", token)
                PrefsHelper.put("login_phone", phone)
                EventBus.getDefault().post(LoginEvent())
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
