// Stand-in for Anko (not served): the one member of anko-commons that the app calls.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent

/**
 * Takes no extras, unlike Anko's version with vararg params.
 */
inline fun <reified T : Any> Context.startActivity() = startActivity(Intent(this, T::class.java))
