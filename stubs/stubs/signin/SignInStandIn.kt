// Stand-in for the sign-in service: any 11-digit phone with a 4- to 6-digit code signs in and gets a token.
package stubs.signin

import java.util.UUID

object SignInStandIn {

    /** The session token, or null when the phone or code is refused. */
    fun login(phone: String, code: String): String? =
        if (Regex("^1\\d{10}$").matches(phone) && Regex("^\\d{4,6}$").matches(code)) UUID.randomUUID().toString() else null
}
