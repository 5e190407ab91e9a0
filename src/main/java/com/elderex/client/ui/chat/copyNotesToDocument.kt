/*
 * Copies a local notes file byte for byte into the document at the given Uri. A null source fails
 * with IllegalArgumentException before anything is opened.
 */
package com.elderex.client.ui.chat

import android.content.Context
import android.net.Uri

import java.io.File
import java.io.FileInputStream

// "wt" truncates any existing content of the target document.
internal fun copyNotesToDocument(source: File?, androidContext: Context, uri: Uri) = requireNotNull(source).let { file ->
    val output = androidContext.contentResolver.openOutputStream(uri, "wt") ?: throw IllegalStateException("document output unavailable")
    // use closes both streams whether or not the copy throws.
    output.use { stream -> FileInputStream(file).use { input -> input.copyTo(stream) } }
}
