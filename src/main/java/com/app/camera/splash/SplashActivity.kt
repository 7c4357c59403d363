/*
 * Shows a splash screen that waits for agreement consent and then moves on to the main screen. On
 * creation, initView saves the agreement URLs to preferences: fixed ones for one channel,
 * otherwise ones fetched on the main dispatcher. It then plays the animation at once if consent is
 * already stored, or shows the agreement dialog first. Playing the animation also requests account
 * values and schedules navigateRunnable. The shared handler is posted to by showSplashAnimation
 * and cleared in onDestroy, so a destroyed activity does not navigate.
 */
package com.app.camera.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import com.airbnb.lottie.LottieAnimationView
import com.cs.camera.syxjdk.R
import com.app.ui.MainActivity
import com.app.ui.base.BaseActivity2
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.base.app.AppContextHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import common.network.repository.AgreementRepository
import common.privacy.state.AgreementState
import app.ui.main.dialog.AgreementDialog
import app.core.util.ChannelUtil
import app.core.util.PrefsHelper

class SplashActivity : BaseActivity2() {
    /**
     * Holds the delayed navigation so that onDestroy can cancel it.
     */
    private val handler = Handler()
    private val navigateRunnable = Runnable {
        startMainActivity()
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    /**
     * Saves the values from the callback under "appkey", "ak" and "sk". Navigation runs on its own
     * timer and does not wait for this callback.
     */
    fun loadAccount(){
        KeyInfro.getAcccount("syxjdk",false,"sampleco",object : AccountCallBack() {
            override fun jishuInfro(appKey: String) {
                super.jishuInfro(appKey)
                PrefsHelper.put("appkey",appKey)
            }

            override fun zijieInfro(ak: String, sk: String) {
                PrefsHelper.put("ak",ak)
                PrefsHelper.put("sk",sk)
            }
        })

    }

    /**
     * Saves the four agreement URLs under fixed preference keys. The network path runs in a
     * coroutine, so initView continues without waiting for it.
     */
    fun getAgreementList() {
        val channel = ChannelUtil.getChannel(this)
        // The baidu channel uses fixed agreement URLs instead of fetching them
        if (channel.contains("baidu")) {
            PrefsHelper.put("privacy_agreement", "https://h5.sampleco.example/protocol-config/syxjdk/a94baef989304d2ca0b1a327c375851d.html")
            PrefsHelper.put("user_agreement", "https://h5.sampleco.example/protocol-config/syxjdk/af9506fa4f0248e7add1d074f02ac56e.html")
            PrefsHelper.put("sdk_list_agreement", "https://h5.sampleco.example/protocol-config/syxjdk/422d7ea39afe448898c771c2d5652ef5.html")
            PrefsHelper.put("detailed_list_agreement", "https://h5.sampleco.example/protocol-config/syxjdk/30e43258fc7541edb9b37721a28d9364.html")
            return
        }
        // Every exception is caught here, so a failed fetch leaves any URLs stored earlier as they
        // were.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val repository = AgreementRepository(1)
                val response = repository.api.fetchAgreements()
                val agreementData = response.data

                // 确保数据获取成功
                if (response.code == 200 && !agreementData.isNullOrEmpty()) {
                    for (agreement in agreementData) {
                        agreement?.let {
                            when (it.protocolType) {
                                1 -> PrefsHelper.put("privacy_agreement", it.protocolUrl)
                                2 -> PrefsHelper.put("user_agreement", it.protocolUrl)
                                7 -> PrefsHelper.put("sdk_list_agreement", it.protocolUrl)
                                8 -> PrefsHelper.put("detailed_list_agreement", it.protocolUrl)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        getAgreementList()
        // Consent saved on an earlier launch skips the dialog.
        if (AgreementState.isAgreed()) {
            showSplashAnimation()
        } else {
            AgreementDialog.show(this, object : AgreementDialog.Listener {
                override fun onCancel() {
                    finish()
                }

                override fun onConfirm() {
                    // Consent is saved and app-wide initialization runs before the animation
                    // starts.
                    AgreementState.setAgreed(true)
                    AppContextHolder.getInstance().initialize()
                    showSplashAnimation()
                }
            })
        }
    }

    override fun initData() {
    }

    fun showSplashAnimation() {
        findViewById<LottieAnimationView>(R.id.ll_ani).apply {
            visibility = android.view.View.VISIBLE
            playAnimation()
        }
        loadAccount()
        // The main screen opens 3000 ms after the animation starts, whether or not the account
        // callback has fired.
        handler.postDelayed(navigateRunnable, 3000)
    }

    /**
     * The runnable calls this with the default false. finish removes the splash from the back
     * stack.
     */
    fun startMainActivity(fromFirstAlarm: Boolean = false) {
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("fromTag", 1)
            putExtra("tag", "splash")
            putExtra("isFromFirstAlarm", fromFirstAlarm)
        }
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback, including navigateRunnable.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed so the splash cannot be left with back; all other keys go to
        // the base class.
        return if (event!!.keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, event)
    }
}
