package com.elderex.client.data.repository

import android.content.Context
import com.elderex.client.data.auth.AccountSessionManager
import com.elderex.client.data.network.HermesRestApi
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Files attached to chats. */
@Singleton
class ChatFileRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val rest: HermesRestApi,
    private val accounts: AccountSessionManager,
)
