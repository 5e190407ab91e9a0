package com.elderex.client.ui.account

import androidx.lifecycle.ViewModel
import com.elderex.client.data.auth.AccountClock
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.auth.AccountSessionStore
import com.elderex.client.data.auth.CredentialStore
import com.elderex.client.data.network.AccountApi
import com.elderex.client.data.repository.ChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** Screen state of its screen; the screen itself is written in a later step. */
@HiltViewModel
class AccountDevicesViewModel @Inject constructor(
    private val api: AccountApi,
    private val store: AccountSessionStore,
    private val sessions: AccountSessionManager,
    private val legacyCredentials: CredentialStore,
    private val chat: ChatRepository,
    private val clock: AccountClock,
) : ViewModel()
