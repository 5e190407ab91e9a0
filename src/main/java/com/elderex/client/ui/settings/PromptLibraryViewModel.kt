package com.elderex.client.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elderex.client.data.repository.PromptStore
import com.elderex.client.data.repository.SavedPrompt
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** The prompt library: saved prompts in the order they were added. */
@HiltViewModel
class PromptLibraryViewModel @Inject constructor(
    private val store: PromptStore,
) : ViewModel() {
    val prompts: StateFlow<List<SavedPrompt>> = store.prompts.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** A null [id] adds a new prompt; an existing id is edited in place. */
    fun save(id: String?, title: String, body: String) {
        viewModelScope.launch { store.save(SavedPrompt(id ?: UUID.randomUUID().toString(), title.trim(), body)) }
    }

    fun delete(id: String) {
        viewModelScope.launch { store.delete(id) }
    }
}
