/*
 * Builds a content URI for a local attachment through the app's FileProvider, exposing it under
 * the given display name.
 */
package com.elderex.client.ui.chat

import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File

fun attachmentFileUri(context: Context, local: File, displayName: String): Uri =
    FileProvider.getUriForFile(
        context,
        "${context.packageName}.fileprovider",
        local,
        displayName,
    )
