package com.elderex.client.data.repository

import android.content.Context
import com.elderex.client.data.network.HermesRestApi
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/** Images and media of chats, cached on disk. */
@Singleton
class ChatMediaRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val rest: HermesRestApi,
)
