/*
 * Shows a consent dialog that outside taps cannot close, so the user leaves it through cancel,
 * agree or Back, which finishes the owning activity. The companion show helper builds it only for
 * a non-null activity, attaches the callback and sets that activity as owner. onCreate gives the
 * window no title, a transparent background and full width, then setupContent builds the agreement
 * text with two tappable policy links and wires both buttons to the listener. Tapping a link
 * stores a preference flag before opening a web page.
 */
package app.ui.main.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cs.camera.syxjdk.R
import com.blankj.utilcode.util.SpanUtils

import app.core.util.PrefsHelper
import app.ui.main.web.WebPage

class AgreementDialog(context: Context) : Dialog(context) {

    interface Listener {
        fun onCancel()
        fun onConfirm()
    }

    /**
     * Must be set before either button is tapped, because both click handlers dereference it with
     * !! and throw on null.
     */
    var listener: Listener? = null

    companion object {
        /**
         * Setting the owner activity is what lets the Back key handler finish that activity.
         */
        fun show(activity: Activity?, callback: Listener?){
            activity?.let {
                val dialog = AgreementDialog(it)
                dialog.listener = callback
                dialog.setOwnerActivity(it)
                dialog.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 协议弹窗布局
        setContentView(R.layout.dialog_agreement)
        setCanceledOnTouchOutside(false)
        // 透明背景
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setupContent()
    }

    /**
     * Every key is reported as consumed, so Back never dismisses the dialog itself; it only
     * finishes the owner activity, and with no owner it does nothing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

    fun setupContent() {
        // 同意按钮图片
        Glide.with(context).load(R.mipmap.ic_agree).into(findViewById<ImageView>(R.id.iv_agree))

        val tvAgreement = findViewById<TextView>(R.id.tv_agreement)
        // A transparent highlight hides the tap highlight drawn over clickable spans.
        tvAgreement!!.highlightColor = Color.TRANSPARENT
        val spanHelper = SpanUtils.with(findViewById<TextView>(R.id.tv_agreement))
        spanHelper.append("在您使用我们产品前，请仔细阅读")
        spanHelper.append("《隐私政策》")
        // SpanUtils applies setForegroundColor and setClickSpan to the most recently appended
        // segment, so each pair styles only the policy title just appended.
        spanHelper.setForegroundColor(Color.parseColor("#2796FF"))
        spanHelper.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PolicyOpener.openPrivacy(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Setting the paint after the default link styling keeps the link in this blue
                // with an underline.
                ds.color = Color.parseColor("#2796FF")
                ds.isUnderlineText = true
            }
        })
        spanHelper.append("和")
        spanHelper.append("《用户服务协议》")
        spanHelper.setForegroundColor(Color.parseColor("#2796FF"))
        spanHelper.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PolicyOpener.openUserAgreement(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#2796FF")
                ds.isUnderlineText = true
            }
        })
        spanHelper.append("全部条款。您同意隐私政策仅代表您已了解应用提供的功能。无须个人信息，即可使用基本功能服务。")
        spanHelper.create()

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // Cancel only notifies the listener, so the dialog stays open unless the listener
            // closes it.
            listener!!.onCancel()
        }
        findViewById<ImageView>(R.id.iv_agree).setOnClickListener {
            // The listener is notified before the dialog is dismissed.
            listener!!.onConfirm()
            dismiss()
        }
    }


    /**
     * Both openers set the same "agreementDialogIsClick" flag to true before opening their page,
     * so the flag cannot tell which link was tapped.
     */
    object PolicyOpener {

        fun openPrivacy(context: Context) {
            PrefsHelper.put("agreementDialogIsClick", true)
            WebPage.open(context, "privacy_agreement", "隐私协议", 1)
        }

        fun openUserAgreement(context: Context) {
            PrefsHelper.put("agreementDialogIsClick", true)
            WebPage.open(context, "user_agreement", "用户协议", 1)
        }
    }
}
