/*
 * Shows a home screen whose views open other screens after throttled taps. initViews sets the
 * "isFirst4" preference, underlines tv_ba and binds one handler per button. Each handler runs its
 * action inside DialogUtils.checkLogin, and the four feature buttons also nest
 * DialogUtils.checkVip before calling openType. onResume reads and clears the same preference, so
 * DialogUtils.applyLayout runs only on a resume that follows initViews setting it to true.
 */
package com.galmenix.aaoslzjsd.yydhjkd

import android.content.Intent
import android.graphics.Paint
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import app.core.util.ClickThrottler
import app.core.util.PrefsHelper
import app.ui.util.DialogUtils
import app.ui.main.web.WebPage
import com.cs.camera.syxjdk.R
import com.galmenix.aaoslzjsd.camera.HomeCameraActivity
import com.galmenix.aaoslzjsd.dgzbxn.BaseFragment
import com.solvivel.ui.mine.FeedbackActivity
import com.solvivel.ui.mine.MineActivity
import com.galmenix.aaoslzjsd.camera.ChoosePictureTTBaseActivity
import ext.common.launch.intent.IntentHelper

class HomeFragment : BaseFragment() {

    override fun onResume() {
        super.onResume()
        // Example: initViews writes true, the next onResume sees true, writes false and applies
        // the layout, and a later resume sees false and skips it.
        if (PrefsHelper.getBoolean("isFirst4")) {
            PrefsHelper.putBoolean("isFirst4", false)
            // requireActivity and requireView throw IllegalStateException if the fragment is
            // detached or has no view at this point.
            DialogUtils.applyLayout(
                requireActivity(),
                requireView().findViewById<FrameLayout>(R.id.fl_container)
            )
        }
    }

    /**
     * Only the "type" extra reaches ChoosePictureTTBaseActivity; needPo is not read here.
     */
    fun startTypeActivity(type: Int, needPo: Boolean) {
        // The started activity receives only an Int extra under the key "type".
        startActivity(
            Intent(
                requireActivity(),
                ChoosePictureTTBaseActivity::class.java
            ).putExtra("type", type)
        )
    }

    /**
     * The needPo argument is fixed at true here, so callers control only the type.
     */
    fun openType(type: Int) {
        startTypeActivity(type, true)
    }

    override fun initData() {
    }

    override fun initViews() {
        // This flag is read and reset in onResume, which is what makes applyLayout run again after
        // each initViews call.
        PrefsHelper.putBoolean("isFirst4", true)
        // Assigning to flags replaces every existing paint flag with the underline flag alone,
        // rather than adding to them.
        requireView().findViewById<AppCompatTextView>(R.id.tv_ba).paint.flags =
            Paint.UNDERLINE_TEXT_FLAG
        // Each binding passes the action as a lambda to DialogUtils.checkLogin, which decides
        // whether the lambda runs.
        ClickThrottler.bindClick(requireView().findViewById(R.id.tv_ba),
            object : ClickThrottler.OnEvent {
                override fun onEvent() {
                    DialogUtils.checkLogin(requireActivity()) {
                        // This passes the page address, the display title and the trailing Int
                        // straight through to WebPage.open.
                        WebPage.open(
                            requireActivity(),
                            "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                            "备案",
                            1
                        )
                    }
                }
            })
        ClickThrottler.bindClick(requireView().findViewById(R.id.tv_report),
            object : ClickThrottler.OnEvent {
                override fun onEvent() {
                    DialogUtils.checkLogin(requireActivity()) {
                        // FeedbackActivity is started with a single extra under the key
                        // "jubao_type" holding 11.
                        IntentHelper.start(
                            requireActivity(), FeedbackActivity::class.java, arrayOf(
                                Pair("jubao_type", 11)
                            )
                        )

                    }
                }
            })
        ClickThrottler.bindClick(requireView().findViewById(R.id.iv_home_mine),
            object : ClickThrottler.OnEvent {
                override fun onEvent() {
                    DialogUtils.checkLogin(requireActivity()) {
                        // The empty array starts MineActivity with no extras.
                        IntentHelper.start(requireActivity(), MineActivity::class.java, arrayOf())

                    }
                }
            })
        ClickThrottler.bindClick(requireView().findViewById(R.id.iv_sydk),
            object : ClickThrottler.OnEvent {
                override fun onEvent() {
                    DialogUtils.checkLogin(requireActivity()) {
                        IntentHelper.start(
                            requireActivity(),
                            HomeCameraActivity::class.java,
                            arrayOf()
                        )
                    }
                }
            })
        // checkVip is reached only from inside the checkLogin callback, so the VIP check follows
        // the login check. The four buttons from here on differ only in the type number given to
        // openType.
        ClickThrottler.bindClick(requireView().findViewById(R.id.iv_rxkt),
            object : ClickThrottler.OnEvent {
                override fun onEvent() {
                    DialogUtils.checkLogin(requireActivity()) {
                        DialogUtils.checkVip(requireActivity()) {
                            openType(6)
                        }
                    }
                }
            })
        ClickThrottler.bindClick(requireView().findViewById(R.id.iv_nlbh),
            object : ClickThrottler.OnEvent {
                override fun onEvent() {
                    DialogUtils.checkLogin(requireActivity()) {
                        DialogUtils.checkVip(requireActivity()) {
                            openType(4)
                        }
                    }
                }
            })
        ClickThrottler.bindClick(requireView().findViewById(R.id.iv_bbfx),
            object : ClickThrottler.OnEvent {
                override fun onEvent() {
                    DialogUtils.checkLogin(requireActivity()) {
                        DialogUtils.checkVip(requireActivity()) {
                            openType(8)
                        }
                    }
                }
            })
        ClickThrottler.bindClick(requireView().findViewById(R.id.iv_fgzh),
            object : ClickThrottler.OnEvent {
                override fun onEvent() {
                    DialogUtils.checkLogin(requireActivity()) {
                        DialogUtils.checkVip(requireActivity()) {
                            openType(12)
                        }
                    }
                }
            })


    }

    /**
     * This override adds nothing beyond the superclass behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The returned layout must contain fl_container, tv_ba, tv_report and every button id looked
     * up in initViews; otherwise the non-null findViewById results fail.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }
}
