package com.elderex.client.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

private val Context.promptDataStore by preferencesDataStore(name = "saved_prompts")

/** Saved prompts of the prompt library, in the order the user added them. */
class PromptStore(
    private val context: Context,
) {
    private val serializer = ListSerializer(SavedPrompt.serializer())

    /** A list that no longer decodes reads as empty rather than failing the library. */
    val prompts: Flow<List<SavedPrompt>> = context.promptDataStore.data.map { prefs ->
        prefs[KEY]?.let { runCatching { Json.decodeFromString(serializer, it) }.getOrNull() }.orEmpty()
    }

    /** Adds [prompt], or replaces the one with its id in place so an edit keeps its position. */
    suspend fun save(prompt: SavedPrompt) = edit { list ->
        if (list.any { it.id == prompt.id }) list.map { if (it.id == prompt.id) prompt else it } else list + prompt
    }

    suspend fun delete(id: String) = edit { list -> list.filterNot { it.id == id } }

    private suspend fun edit(transform: (List<SavedPrompt>) -> List<SavedPrompt>) {
        context.promptDataStore.edit { prefs ->
            val current = prefs[KEY]?.let { runCatching { Json.decodeFromString(serializer, it) }.getOrNull() }.orEmpty()
            prefs[KEY] = Json.encodeToString(serializer, transform(current))
        }
    }

    private companion object {
        val KEY = stringPreferencesKey("prompts")
    }
}
