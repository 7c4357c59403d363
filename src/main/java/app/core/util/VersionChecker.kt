/*
 * Decides whether the server's version string is newer than the installed one.
 */
package app.core.util

/** Compares dotted versions part by part: 1.2.10 is newer than 1.2.9. */
object VersionChecker {

    fun needsUpdate(current: String, server: String): Boolean {
        // Non-numeric parts count as 0, so 1.a reads as 1.0.
        val a = current.split('.').map { it.trim().toIntOrNull() ?: 0 }
        val b = server.split('.').map { it.trim().toIntOrNull() ?: 0 }
        // Missing parts count as 0, so 1.2 and 1.2.0 are equal and give false.
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return y > x
        }
        return false
    }
}
