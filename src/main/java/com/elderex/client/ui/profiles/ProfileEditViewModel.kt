package com.elderex.client.ui.profiles

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.media.AvatarPhotoImporter
import com.elderex.client.data.repository.ProfileIdentityStore
import com.elderex.client.di.DefaultDispatcher
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class ProfileEditViewModel @Inject constructor(
    private val savedState: SavedStateHandle,
    private val store: ProfileIdentityStore,
    private val importer: AvatarPhotoImporter,
    @DefaultDispatcher private val io: CoroutineDispatcher,
    private val accountSessions: AccountSessionManager,
) : ViewModel()
