/*
 * Stores the last registration fingerprint under one key in a private preferences file, so read
 * returns null until a value has been written.
 */
package com.elderex.client.notifications.push

import android.content.Context
import androidx.core.content.edit

/** SharedPreferences-backed [PushRegistrationRecord]; persists only the token fingerprint. */
class SharedPreferencesPushRegistrationRecord(
    context: Context,
) : PushRegistrationRecord {
    private val prefs = context.getSharedPreferences("push_registration", Context.MODE_PRIVATE)

    override fun read(): String? = prefs.getString(KEY, null)

    override fun write(fingerprint: String?) {
        prefs.edit {
            // A null fingerprint removes the key rather than storing a value, so a later read
            // returns null again.
            if (fingerprint == null) remove(KEY) else putString(KEY, fingerprint)
        }
    }

    private companion object {
        const val KEY = "fingerprint"
    }
}
