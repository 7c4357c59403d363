/*
 * Runs the screen where a user picks a feedback category, types feedback and an 11-digit phone
 * number, and submits them. initView sets up the views and listeners, and can preselect the
 * complaint category from an intent extra. The radio group keeps feedbackType in step with the
 * checked button. onSubmitClick checks the inputs, builds a FeedbackRequest and passes it to the
 * view model. Whatever text the view model's result LiveData emits is shown as a toast, and then
 * the activity closes. A reusable dialog reached from the contact button copies a fixed string to
 * the clipboard.
 */
package com.solvivel.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.cs.camera.syxjdk.R
import com.gyf.immersionbar.ImmersionBar
import com.module.ui.base.BaseActivity3
import com.api.model.FeedbackRequest
import com.screens.main.FeedbackViewModel

import app.core.util.AppInfo
import app.core.util.DeviceUtils
import app.core.util.ThemeHelper
import app.core.util.PrefsHelper
import app.core.util.StringUtils
import app.core.util.ToastUtils

import lib.view.ext.ThemeUtils
import lib.di.android.viewmodel.ext.helper.ViewModelHelper

import app.ui.util.DialogUtils

class FeedbackActivity : BaseActivity3<FeedbackViewModel>() {

    /**
     * Read once from the "isNight" preference in initView, then checked again in
     * onFeedbackTypeChecked.
     */
    var nightMode = false
    /**
     * Created on first use in showFeedbackDialog and reused after that, so the dismiss handler can
     * assume it is non-null.
     */
    var dialog: Dialog? = null

    // 反馈类型：rb_jy=1 rb_ts=2 rb_gz=3 rb_qt=99
    var feedbackType = 1

    /**
     * Layout that must contain every view ID looked up with findViewById below, or that lookup
     * will fail at runtime.
     */
    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun createViewModel(): FeedbackViewModel? {
        return ViewModelHelper.getViewModel(this, FeedbackViewModel::class, null, null)
    }

    /**
     * Dark status-bar text over a white navigation bar.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.white)
            .init()
    }

    override fun observeViewModel() {
        // Bound to this activity's lifecycle, so results only arrive while the screen is active.
        // Every emitted string ends the screen, whether it reports success or failure.
        viewModel.result.observe(this) { text ->
            onSubmitResult(text)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // These three flags are set to true every time this screen opens, whatever their previous
        // values.
        PrefsHelper.put("isFirst4", true)
        PrefsHelper.put("isFirst3", true)
        PrefsHelper.put("isFirst", true)
        val topLayout: ConstraintLayout = findViewById<ConstraintLayout>(R.id.rl_feedback_top)
        ThemeHelper.setupTopBar(this, topLayout)
        ThemeHelper.setupStatusBar(this, true)

        nightMode = PrefsHelper.getBoolean("isNight", false)

        if (nightMode) {
            ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.theme))
        } else {
            ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.theme))
        }

        // If the extra is missing, getIntExtra returns 0, so the screen falls back to the general
        // feedback title and keeps category 1.
        if (intent != null) {
            // Setting rb_ts checked here does not reach onFeedbackTypeChecked, because that
            // listener is only attached further down. That is why feedbackType is set to 2 by hand
            // on the next lines.
            if (intent.getIntExtra("jubao_type", 0) == 11) {
                findViewById<TextView>(R.id.tv_title).text = "投诉举报"
                findViewById<RadioButton>(R.id.rb_ts).isChecked = true
                feedbackType = 2

                if (nightMode) {
                    ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.theme))
                } else {
                    ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.theme))
                }
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.theme))
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.theme))
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.theme))
            } else {
                findViewById<TextView>(R.id.tv_title).text = "意见反馈"
            }
        }

        findViewById<ImageView>(R.id.iv_feedback_back).setOnClickListener { onBackClick(it) }

        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field itself, not the callback text. Once the length is 200 or more,
                // every further change shows the toast again, for example each keystroke while
                // editing a 200-character text.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })

        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })

        // Attached only after the intent handling above, so only checks made by the user (or later
        // code) update feedbackType.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { group, checkedId ->
            onFeedbackTypeChecked(group, checkedId)
        }

        findViewById<TextView>(R.id.tv_commit).setOnClickListener { onSubmitClick(it) }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { onContactServiceClick(it) }
    }

    /**
     * Maps each radio ID to the category code stored in feedbackType and recolors all four
     * buttons. An ID that is not one of the four leaves feedbackType unchanged.
     */
    private fun onFeedbackTypeChecked(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_jy -> {
                feedbackType = 1
                if (nightMode) {
                    ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.theme))
                } else {
                    ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.theme))
                }
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.theme))
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.theme))
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.theme))
            }
            R.id.rb_ts -> {
                feedbackType = 2
                if (nightMode) {
                    ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.theme))
                } else {
                    ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.theme))
                }
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.theme))
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.theme))
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.theme))
            }
            R.id.rb_gz -> {
                feedbackType = 3
                if (nightMode) {
                    ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.theme))
                } else {
                    ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.theme))
                }
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.theme))
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.theme))
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.theme))
            }
            R.id.rb_qt -> {
                feedbackType = 99
                if (nightMode) {
                    ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.theme))
                } else {
                    ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_qt), resources.getColor(R.color.theme))
                }
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_jy), resources.getColor(R.color.theme))
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_ts), resources.getColor(R.color.theme))
                ThemeUtils.setColor(findViewById<RadioButton>(R.id.rb_gz), resources.getColor(R.color.theme))
            }
        }
    }

    private fun onContactServiceClick(view: View) {
        showFeedbackDialog()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * The checks run in order and stop at the first failure. The phone must be exactly 11
     * characters and pass DialogUtils.isValidPhone, or the phone toast wins even if the feedback
     * is empty. Example: phone "12345" with any feedback gives the phone message. A valid phone
     * with feedback of only spaces gives the empty-content message, because trim strips every
     * character up to and including space.
     */
    private fun onSubmitClick(view: View) {
        if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 ||
            !DialogUtils.isValidPhone(findViewById<EditText>(R.id.et_phone).text.toString())) {
            ToastUtils.show("请输入正确的手机号码")
        } else if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }) ||
            StringUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }) ||
            findViewById<EditText>(R.id.et_phone).text.toString().length != 11) {
            ToastUtils.show("反馈内容或者联系人不能为空")
        } else {
            // Content and contact are sent trimmed in the same way as the checks above, so the
            // submitted values match what was validated.
            val request = FeedbackRequest()
            // Fixed source tag sent with every request, along with the app version and device ID.
            request.appSource = "syxjdk"
            request.appVersion = AppInfo.getVersionName()
            request.deviceId = DeviceUtils.getDeviceId()
            request.content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
            request.contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
            request.feedbackType = feedbackType
            // No toast or finish happens here; the screen only reacts when the view model emits on
            // result.
            viewModel.submit(request)
        }
    }

    /**
     * Shows the view model's text as it is and closes the activity, so a failed submit also
     * discards the typed input.
     */
    private fun onSubmitResult(text: String) {
        ToastUtils.show(text)
        finish()
    }

    /**
     * setContentView is called again on every show, so the layout is rebuilt and both click
     * listeners are bound afresh each time, even when the Dialog object is reused.
     */
    fun showFeedbackDialog() {
        if (dialog == null) {
            dialog = Dialog(this, R.style.DialogStyle)
        }
        dialog!!.setContentView(R.layout.dialog_feedback)
        dialog!!.findViewById<View>(R.id.iv_dialog_cancel).setOnClickListener { onDialogCancelClick(it) }
        dialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener { copyQqNumber(it) }
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    private fun onDialogCancelClick(view: View) {
        dialog!!.dismiss()
    }

    /**
     * Replaces the primary clip with the fixed string below and confirms with a short toast shown
     * on the application context.
     */
    private fun copyQqNumber(view: View) {
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", "100200300"))
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * No data loading is needed; all state comes from the intent and preferences read in initView.
     */
    override fun initData() {}
}
