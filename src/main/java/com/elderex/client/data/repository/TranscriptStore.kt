package com.elderex.client.data.repository

import android.content.Context
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Cached session transcripts. */
class TranscriptStore(
    private val context: Context,
) {
    private val directory: File get() = File(context.filesDir, "transcripts")

    /**
     * Stores [payload] under [key] in its own file, named by a hash of the key so any key is a
     * safe file name. The text goes to a temporary file first and is renamed over the old one,
     * so a crash mid-write leaves the previous window intact.
     */
    suspend fun write(key: String, payload: String) = withContext(Dispatchers.IO) {
        directory.mkdirs()
        val name = sha256Hex(key)
        val target = File(directory, "$name.json")
        val temporary = File(directory, "$name.tmp")
        temporary.writeText(payload)
        check(temporary.renameTo(target)) { "transcript window was not saved" }
    }
}

/** The SHA-256 of [key] as 64 lowercase hex characters: a file name that any key text can take. */
internal fun sha256Hex(key: String): String =
    MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).joinToString("") { "%02x".format(it) }
