/*
 * Holds a view's shape attributes, read once from XML, and paints a GradientDrawable background on
 * request. isSplitLayout and isMeasureEnabled just report the two flags; FoundationTest shows a
 * layout that uses them getting radius 50 at 200x100 and then measuring 200x200.
 */
package shape.round.view.delegate

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import com.cs.camera.syxjdk.R

/**
 * Draws a view's rounded background from its attributes: background colour, corner radius, radius
 * at half the height, and width equal to height.
 */
class LayoutDelegate(private val view: View, context: Context, attrs: AttributeSet?) {

    private val backgroundColor: Int
    private val cornerRadius: Int
    private val radiusHalfHeight: Boolean
    private val widthHeightEqual: Boolean
    private val background = GradientDrawable()

    init {
        // Missing attributes default to a transparent colour, radius 0 and both flags off; the
        // array is recycled once read.
        val a = context.obtainStyledAttributes(attrs, R.styleable.LayoutDelegate)
        backgroundColor = a.getColor(R.styleable.LayoutDelegate_rv_backgroundColor, 0)
        cornerRadius = a.getDimensionPixelSize(R.styleable.LayoutDelegate_rv_cornerRadius, 0)
        radiusHalfHeight = a.getBoolean(R.styleable.LayoutDelegate_rv_isRadiusHalfHeight, false)
        widthHeightEqual = a.getBoolean(R.styleable.LayoutDelegate_rv_isWidthHeightEqual, false)
        a.recycle()
    }

    fun isSplitLayout(): Boolean = radiusHalfHeight

    fun isMeasureEnabled(): Boolean = widthHeightEqual

    /** Rounds the corners by radius px. */
    fun applySplit(radius: Int) {
        // One drawable is reused, so each call replaces colour and radius instead of stacking
        // backgrounds.
        background.setColor(backgroundColor)
        background.cornerRadius = radius.toFloat()
        view.background = background
    }

    /** Back to the configured corner radius. */
    fun resetLayout() = applySplit(cornerRadius)
}
