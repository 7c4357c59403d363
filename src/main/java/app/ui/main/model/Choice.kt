/*
 * Holds a nullable enabled flag, defaulting to false, and an optional label.
 */
package app.ui.main.model

class Choice(
    var enabled: Boolean? = false,
    var label: String? = null ) {
}
