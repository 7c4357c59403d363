/*
 * Calls PrefsHelper.put with key ssls_lb and an empty string value.
 */
package app.core.util

class LbStatsReporter {
    fun reportSsls() { PrefsHelper.put("ssls_lb", "") }
}
