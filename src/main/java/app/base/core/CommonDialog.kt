/*
 * Base for sized dialogs: onCreate drops the title bar, inflates getLayoutId(), makes the window
 * background transparent, and sets the window width to a share of the screen width with
 * wrap-content height. It then applies the optional gravity and animation, and calls initViews
 * last so subclasses find their inflated views.
 */
package app.base.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window

/**
 * A dialog whose window is getWidthRatio of the screen's width.
 */
abstract class CommonDialog(protected val mContext: Context) : Dialog(mContext) {

    abstract fun getLayoutId(): Int

    open fun getWidthRatio(): Float = 1f

    open fun getGravity(): Int? = null

    open fun getAnimationStyle(): Int? = null

    abstract fun initViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title request must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        window?.let { w ->
            w.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // E.g. a 1080 px screen with ratio 0.8 gives 864 px; the default 1 fills the width.
            val width = (mContext.resources.displayMetrics.widthPixels * getWidthRatio()).toInt()
            w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            getGravity()?.let { w.setGravity(it) }
            getAnimationStyle()?.let { w.setWindowAnimations(it) }
        }
        initViews()
    }
}
