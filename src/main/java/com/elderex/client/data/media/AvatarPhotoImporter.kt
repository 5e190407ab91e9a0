package com.elderex.client.data.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.elderex.client.data.repository.ProfileIdentityStore
import java.io.File
import java.io.IOException

/** Where imported profile photos live; an identity names its photo by file name inside it. */
fun profileAvatarDir(context: Context): File = File(context.filesDir, "profile-avatars")

/** Imports a picked photo as a profile avatar. */
class AvatarPhotoImporter(
    private val context: Context,
    private val identities: ProfileIdentityStore,
) {
    /**
     * Copies the photo at [uri], scaled down to an avatar's size, into the app's own files and
     * makes it the avatar of the identity under [key]; the photo it replaces is deleted. Blocking
     * I/O: the caller picks the dispatcher. Returns the new file's name.
     */
    suspend fun import(uri: Uri, key: String): String {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // A bounds-only decode returns no bitmap; the bounds it fills say whether the photo is readable.
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("Photo not readable")
        // A power-of-two sample keeps the decode small; the exact scale follows.
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
        val decoded = resolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: throw IOException("Photo not decodable")
        val scale = MAX_SIDE.toFloat() / maxOf(decoded.width, decoded.height)
        val avatar = if (scale < 1f) {
            Bitmap.createScaledBitmap(decoded, (decoded.width * scale).toInt().coerceAtLeast(1), (decoded.height * scale).toInt().coerceAtLeast(1), true)
        } else decoded
        val dir = profileAvatarDir(context).apply { mkdirs() }
        // A new name per import, so an image cached under the old path is never shown for the new photo.
        val file = File(dir, "${key.hashCode().toUInt()}-${System.currentTimeMillis()}.jpg")
        file.outputStream().use { avatar.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        var previous: String? = null
        identities.update(key) { identity -> identity.also { previous = it.avatarFile }.copy(avatarFile = file.name) }
        previous?.takeIf { it != file.name }?.let { File(dir, it).delete() }
        return file.name
    }

    private companion object {
        const val MAX_SIDE = 512
    }
}
