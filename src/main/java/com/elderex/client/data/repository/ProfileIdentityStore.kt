package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

private val Context.profileIdentityDataStore by preferencesDataStore(name = "profile_identities")

/**
 * How a profile shows on this device. Every field is optional so a profile nobody customised
 * still draws from its name; [avatarFile] is a file name inside the avatar directory.
 */
@Serializable
data class ProfileIdentity(
    val displayName: String? = null,
    val avatarFile: String? = null,
    val colorArgb: Int? = null,
    val style: AvatarStyle? = null,
    val hidden: Boolean = false,
) {
    companion object {
        val DEFAULT = ProfileIdentity()
    }
}

/** The avatar letter: the display name's first letter, else the profile name's, else "?". */
fun avatarInitialFor(profile: String?, identity: ProfileIdentity?): String {
    val source = identity?.displayName?.takeIf { it.isNotBlank() } ?: profile?.takeIf { it.isNotBlank() }
    return source?.trim()?.let { String(Character.toChars(it.codePointAt(0))).uppercase() } ?: "?"
}

/** Local display identities (names, avatars, hidden flag) of profiles. */
class ProfileIdentityStore(
    private val context: Context,
) {
    private val serializer = MapSerializer(String.serializer(), ProfileIdentity.serializer())

    /** All stored identities by key; a record that no longer decodes reads as none. */
    val identities: Flow<Map<String, ProfileIdentity>> = context.profileIdentityDataStore.data.map { prefs ->
        prefs[KEY]?.let { runCatching { Json.decodeFromString(serializer, it) }.getOrNull() }.orEmpty()
    }

    /** Hides or shows the profile under [key], keeping the rest of its identity. */
    suspend fun setHidden(key: String, hidden: Boolean) {
        context.profileIdentityDataStore.edit { prefs ->
            val current = prefs[KEY]?.let { runCatching { Json.decodeFromString(serializer, it) }.getOrNull() }.orEmpty()
            val updated = (current[key] ?: ProfileIdentity.DEFAULT).copy(hidden = hidden)
            prefs[KEY] = Json.encodeToString(serializer, current + (key to updated))
        }
    }

    /** Replaces the identity under [key] with what [transform] makes of it (the default when there is none). */
    suspend fun update(key: String, transform: (ProfileIdentity) -> ProfileIdentity) {
        context.profileIdentityDataStore.edit { prefs ->
            val current = prefs[KEY]?.let { runCatching { Json.decodeFromString(serializer, it) }.getOrNull() }.orEmpty()
            prefs[KEY] = Json.encodeToString(serializer, current + (key to transform(current[key] ?: ProfileIdentity.DEFAULT)))
        }
    }

    private companion object {
        val KEY = stringPreferencesKey("identities")
    }
}
