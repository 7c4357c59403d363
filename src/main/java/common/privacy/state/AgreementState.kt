/*
 * Stores and reads whether the agreement was accepted, as one boolean preference.
 */
package common.privacy.state

import app.core.util.PrefsHelper

object AgreementState {

    fun isAgreed(): Boolean = PrefsHelper.getBoolean("agreement_agreed")

    fun setAgreed(agreed: Boolean) {
        PrefsHelper.put("agreement_agreed", agreed)
    }
}
