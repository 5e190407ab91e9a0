package com.elderex.client.data.repository

import android.content.Context

/** Local display identities (names, avatars, hidden flag) of profiles. */
class ProfileIdentityStore(
    private val context: Context,
)
