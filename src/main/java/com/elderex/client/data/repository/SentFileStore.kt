/*
 * Keeps one JSON list of SentFileRecord per scope, in a file named by the SHA-256 hex of the
 * scope. read returns an empty list when the file is absent, oversized or unparsable. put merges a
 * record into the list, writes it through a temporary file, then prunes older scope files. Both
 * methods synchronize on the instance.
 */
package com.elderex.client.data.repository

import java.io.File
import java.security.MessageDigest
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

internal class SentFileStore(private val directory: File) {

    private val json = Json { ignoreUnknownKeys = true }

    @Synchronized
    fun read(scope: String): List<SentFileRecord> = runCatching {
        val file = target(scope)
        // Files over 1 MiB count as empty. A successful read refreshes the modification time,
        // which the pruning in put treats as recency.
        if (!file.isFile || file.length() > MAX_FILE_BYTES) emptyList()
        else json.decodeFromString(ListSerializer(SentFileRecord.serializer()), file.readText())
            .also { file.setLastModified(System.currentTimeMillis()) }
    }.getOrDefault(emptyList())

    @Synchronized
    fun put(scope: String, record: SentFileRecord) {
        runCatching {
            directory.mkdirs()
            // The new record replaces every stored record that shares any of its references.
            val retained = read(scope).filterNot { previous ->
                previous.references.any { it in record.references }
            }
            // 100 retained plus the new one drops the oldest.
            val retainedRecords = (retained + record).takeLast(MAX_RECORDS)
            val file = target(scope)
            val temporary = File(directory, "${file.name}.tmp")
            try {
                val encoded = json.encodeToString(ListSerializer(SentFileRecord.serializer()), retainedRecords)
                // Oversized output writes nothing and keeps the old file.
                if (encoded.length <= MAX_FILE_BYTES) {
                    temporary.writeText(encoded)
                    check(temporary.renameTo(file))
                    // Keep only the most recently used scope files
                    val files = directory.listFiles()?.filter { it.extension == "json" }.orEmpty()
                    // Keeps the 300 newest .json files and deletes the rest.
                    files.sortedByDescending { it.lastModified() }.drop(MAX_SCOPES).forEach(File::delete)
                }
            } finally {
                temporary.delete()
            }
        }
    }

    private fun target(scope: String): File {
        val encoded = MessageDigest.getInstance("SHA-256").digest(scope.toByteArray())
            .joinToString(separator = "") { byte -> "%02x".format(byte) }
        return File(directory, "$encoded.json")
    }

    private companion object {
        private const val MAX_RECORDS = 100
        private const val MAX_FILE_BYTES = 1024 * 1024
        private const val MAX_SCOPES = 300
    }
}
