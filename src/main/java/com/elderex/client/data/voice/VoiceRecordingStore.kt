/*
 * Keeps voice recordings on disk as a raw audio file plus a JSON metadata file per UUID, grouped
 * by a hashed scope, with a 24-hour lifetime and byte quotas. A recording goes through begin, then
 * append calls, then seal, and later load or handoff, which swaps the audio for text. list sweeps
 * expired, empty and orphaned files as it reads. Methods synchronize on one process-wide lock, and
 * a shared set marks recordings still open for append.
 */
package com.elderex.client.data.voice

import android.content.Context
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.UUID
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class VoiceRecordingStore(
    private val root: File,
    private val now: () -> Long = System::currentTimeMillis,
) {
    /**
     * The lock, epoch and writer set live in the companion, so every store instance in the process
     * shares them; two stores on the same directory see the same writers.
     */
    companion object {
        const val CAPACITY = 33_554_432L
        const val MAX_BYTES = 9_600_000L
        const val RETENTION_MS = 24L * 60 * 60 * 1000

        private val lock = Any()
        private var epoch = 0L
        private val activeWriters = mutableSetOf<String>()
        /**
         * Hashes the JSON form of the list, so ["a","b"] and ["ab"] give different 64-character
         * hex scopes.
         */
        fun scope(parts: List<String>): String {
            val bytes = Json.encodeToString(parts).toByteArray()
            return MessageDigest.getInstance("SHA-256").digest(bytes)
                .joinToString("") { "%02x".format(it) }
        }
    }

    /**
     * Captures the epoch at construction; after any clear(), on any root, checkOwner fails for
     * this instance.
     */
    private val owner = synchronized(lock) { epoch }

    constructor(context: Context) : this(File(context.noBackupFilesDir, "voice-recordings"))

    // A store created before the last clear() may no longer touch the files.
    private fun checkOwner() {
        check(owner == epoch) { "voice owner expired" }
    }

    /**
     * The canonical path makes keys from two stores on the same directory match.
     */
    private fun writerKey(id: String) = "${root.canonicalPath}/$id"

    private fun metadata(id: String): File {
        // Rejects ids other than 36 lowercase hex or dash characters, the shape
        // UUID.randomUUID().toString() produces, so ids cannot name paths outside root.
        require(id.matches(Regex("[a-f0-9-]{36}")))
        return File(root, "$id.json")
    }

    fun audio(id: String): File {
        // Called only to validate the id.
        metadata(id)
        return File(root, "$id.pcm")
    }

    /**
     * Unparsable files or records with a bad id yield null instead of throwing.
     */
    private fun read(file: File) = runCatching {
        Json.decodeFromString<VoiceRecording>(file.readText()).also { metadata(it.id) }
    }.getOrNull()

    private fun write(record: VoiceRecording) {
        checkOwner()
        val target = metadata(record.id)
        // The record is written to a temporary file and renamed over the target, so a reader sees
        // either the old or the new JSON.
        val temporary = File(root, "${record.id}.tmp")
        temporary.writeText(Json.encodeToString(record))
        check(temporary.renameTo(target)) { "voice metadata failed" }
    }

    fun list(scope: String) = synchronized(lock) {
        checkOwner()
        val items = mutableListOf<VoiceRecording>()
        root.listFiles()?.filter { it.extension == "json" }?.forEach { file ->
            val item = read(file)
            if (item == null) {
                file.delete()
                return@forEach
            }
            // Expiry runs before the scope filter, so expired recordings of every scope are
            // removed.
            if (item.created + RETENTION_MS <= now()) {
                remove(item.id)
                return@forEach
            }
            if (item.scope != scope) return@forEach
            val bytes = audio(item.id).length()
            val writing = writerKey(item.id) in activeWriters
            // Drops recordings with no audio, no text and no open writer.
            if (bytes <= 0 && item.text == null && !writing) {
                remove(item.id)
            } else {
                items += item.copy(
                    bytes = bytes,
                    complete = item.complete && bytes == item.bytes,
                    active = writing,
                )
            }
        }
        root.listFiles()?.filter {
            it.extension in setOf("pcm", "tmp") && !metadata(it.nameWithoutExtension).exists()
        }?.forEach { it.delete() }
        // Newest first.
        items.sortedByDescending { it.created }
    }

    @Throws(IOException::class)
    fun begin(scope: String) = synchronized(lock) {
        checkOwner()
        if (!root.exists()) check(root.mkdirs()) { "voice storage unavailable" }
        // Runs the sweep first so expired and empty recordings do not count toward the quota.
        list(scope)
        val records = root.listFiles().orEmpty()
            .filter { it.extension == "json" }
            .mapNotNull(::read)
        // Any record without text blocks a new one in that scope, including sealed recordings not
        // yet handed off.
        check(records.none { it.scope == scope && it.text == null }) { "voice recording already pending" }
        // Unfinished recordings reserve a full MAX_BYTES. With two such records, 19,200,000 +
        // 9,600,000 = 28,800,000 fits in CAPACITY. A third brings it to 38,400,000 and fails.
        val committed = records.sumOf { item ->
            if (item.complete || item.text != null) audio(item.id).length() else MAX_BYTES
        }
        check(committed + MAX_BYTES <= CAPACITY && root.usableSpace > MAX_BYTES) { "voice storage full" }
        val record = VoiceRecording(UUID.randomUUID().toString(), scope, now())
        check(audio(record.id).createNewFile()) { "voice storage unavailable" }
        // If the metadata cannot be written, the empty audio file is removed so no orphan remains.
        try {
            write(record)
        } catch (error: Exception) {
            audio(record.id).delete()
            throw error
        }
        activeWriters += writerKey(record.id)
        record
    }

    @Throws(IOException::class)
    fun append(id: String, pcm: ByteArray) = synchronized(lock) {
        checkOwner()
        val record = read(metadata(id)) ?: error("voice recording unavailable")
        check(writerKey(id) in activeWriters && !record.complete && record.text == null &&
            record.created + RETENTION_MS > now())
        val target = audio(id)
        // Example: a 9,599,000-byte file cannot take a 2,000-byte chunk.
        check(target.exists() && target.length() + pcm.size <= MAX_BYTES)
        target.appendBytes(pcm)
    }

    fun load(id: String) = synchronized(lock) {
        checkOwner()
        val record = read(metadata(id)) ?: error("voice recording unavailable")
        val bytes = audio(id).length()
        // An open writer, an expired record, a missing or oversized file, or an odd byte count all
        // throw IllegalStateException.
        check(writerKey(id) !in activeWriters && record.created + RETENTION_MS > now() &&
            audio(id).exists() && bytes <= MAX_BYTES && bytes % 2L == 0L)
        record.copy(bytes = bytes, complete = record.complete && bytes == record.bytes)
    }

    fun seal(id: String, complete: Boolean, limited: Boolean) = synchronized(lock) {
        checkOwner()
        val record = read(metadata(id)) ?: error("voice recording unavailable")
        try {
            record.copy(bytes = audio(id).length(), complete = complete, limited = limited)
                .also(::write)
        } finally {
            activeWriters -= writerKey(id)
        }
    }

    fun handoff(id: String, text: String, baseText: String? = null) = synchronized(lock) {
        checkOwner()
        val record = read(metadata(id)) ?: error("voice recording unavailable")
        check(writerKey(id) !in activeWriters) { "voice recording active" }
        // Metadata is written before the audio is deleted, so a failed write leaves the audio in
        // place.
        val updated = record.copy(text = text, bytes = 0, baseText = baseText).also(::write)
        audio(id).delete()
        updated
    }

    fun remove(id: String): Unit = synchronized(lock) {
        checkOwner()
        activeWriters -= writerKey(id)
        metadata(id).delete()
        audio(id).delete()
        File(root, "$id.tmp").delete()
    }

    fun clear(): Unit = synchronized(lock) {
        // Incrementing the epoch invalidates every store created so far, not only those on this
        // root.
        epoch++
        activeWriters.removeAll { it.startsWith("${root.canonicalPath}/") }
        root.deleteRecursively()
    }
}
