package com.elderex.client.data.repository

import com.elderex.client.data.auth.AccountSessionManager
import javax.inject.Inject
import javax.inject.Singleton

/** Profiles and the active one. */
@Singleton
class ProfileManager @Inject constructor(
    private val profiles: ProfileRepository,
    private val accounts: AccountSessionManager,
)
