/*
 * Caches one profile avatar on disk, named by a SHA-256 hash of origin and account id plus the
 * revision.
 */
package com.elderex.client.data.auth

import java.io.File
import java.security.MessageDigest

class AccountProfileAvatarCache(private val root: File) {
    fun write(origin: String, accountId: String, revision: String, bytes: ByteArray): String {
        // Accepts only images from 1 byte up to 4 MiB (4194304 bytes).
        require(bytes.size in 1..4 * 1024 * 1024)
        val digest = MessageDigest.getInstance("SHA-256")
        val key = digest.digest("$origin\u0000$accountId".toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
        root.mkdirs()
        val target = File(root, "$key-$revision")
        // Bytes go to a pending file first and are then renamed into place, so a failed rename
        // throws before any cleanup runs.
        val temporary = File(root, "$key-pending")
        temporary.writeBytes(bytes)
        check(temporary.renameTo(target))
        // Only the newly written avatar is kept in the cache directory.
        root.listFiles()?.filter { it != target }?.forEach { it.delete() }
        return target.absolutePath
    }

    fun clear() {
        root.listFiles()?.forEach { it.delete() }
    }
}
