/*
 * ColorStateList.valueOf gives one colour for every state, so the circle has the same tint checked
 * or unchecked.
 */
package lib.view.ext

import android.content.res.ColorStateList
import android.widget.RadioButton
import androidx.core.widget.CompoundButtonCompat

object ThemeUtils {

    /** Tints the radio button's circle. */
    fun setColor(button: RadioButton, color: Int) {
        CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(color))
    }
}
