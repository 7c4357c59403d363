/*
 * Wraps a ConstraintLayout so a LayoutDelegate built from its XML attributes can adjust it after
 * each layout pass and optionally force a square size.
 */
package com.view.widget.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import shape.round.view.delegate.LayoutDelegate

class DelegateConstraintLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    val delegate: LayoutDelegate

    init {
        delegate = LayoutDelegate(this, context, attrs)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs after super so the delegate sees final positions; split gets half the height, e.g.
        // 401 px gives 200.
        if (delegate.isSplitLayout())
            delegate.applySplit(height / 2)
        else
            delegate.resetLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With measuring enabled and a size from an earlier pass, both sides become EXACTLY the
        // larger one: 300x200 remeasures as 300x300.
        if (!delegate.isMeasureEnabled() || width <= 0 || height <= 0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        else {
            val squareSize = Math.max(width, height)
            val measureSpec = View.MeasureSpec.makeMeasureSpec(squareSize, View.MeasureSpec.EXACTLY)
            super.onMeasure(measureSpec, measureSpec)
        }
    }
}
