/*
 * Treats null and zero-length text alike as empty; whitespace counts as content.
 */
package app.core.util

object StringUtils {

    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()
}
