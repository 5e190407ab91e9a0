package com.elderex.client.ui.models

import androidx.lifecycle.ViewModel
import com.elderex.client.data.repository.ConfigRepository
import com.elderex.client.data.repository.ModelCatalogStore
import com.elderex.client.data.repository.ModelFavoritesStore
import com.elderex.client.data.repository.ModelRepository
import com.elderex.client.data.repository.ProfileManager
import com.elderex.client.data.repository.ReasoningPresetStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class ModelsViewModel @Inject constructor(
    private val models: ModelRepository,
    private val favoritesStore: ModelFavoritesStore,
    private val profileManager: ProfileManager,
    private val configRepo: ConfigRepository,
    private val catalogStore: ModelCatalogStore,
    private val reasoningPresets: ReasoningPresetStore,
) : ViewModel()
