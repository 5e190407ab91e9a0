package com.elderex.client.data.media

import android.content.Context
import com.elderex.client.data.repository.ProfileIdentityStore

/** Imports a picked photo as a profile avatar. */
class AvatarPhotoImporter(
    private val context: Context,
    private val identities: ProfileIdentityStore,
)
