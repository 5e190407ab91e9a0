/*
 * Draws a circular profile avatar in Compose: a stored photo, an initial inside a colored ring, or
 * an initial on a filled circle. Composition locals supply hidden-profile callbacks, per-profile
 * identities and the photo directory. ProfileAvatar adds a role label to the identity, resolves
 * the look, then loads any photo through rememberAvatarBitmap, which decodes on the IO dispatcher
 * and shares results through a process-wide cache. While the bitmap is null (loading or
 * undecodable), the initial is drawn instead.
 */
package com.elderex.client.ui.components

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.elderex.client.data.repository.AvatarStyle
import com.elderex.client.data.repository.ProfileIdentity
import com.elderex.client.data.repository.avatarInitialFor
import com.elderex.client.ui.theme.avatarColorArgb
import com.elderex.client.ui.theme.avatarOutlineColorArgb
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

val LocalHiddenProfiles = staticCompositionLocalOf<Set<String>> { emptySet() }
/**
 * Outside a provider, the default lookup reports no profile as hidden and the default setter
 * ignores every call.
 */
val LocalDeviceProfileHidden = staticCompositionLocalOf<(String, String) -> Boolean> { { _, _ -> false } }
val LocalSetProfileHidden = staticCompositionLocalOf<(String, Boolean) -> Unit> { { _, _ -> } }

val LocalProfileIdentities = staticCompositionLocalOf<Map<String, ProfileIdentity>> { emptyMap() }

/** Where profile photos live on this device; null when unknown. */
val LocalAvatarDir = staticCompositionLocalOf<File?> { null }

/**
 * Resolve how a profile's avatar renders: a stored photo (when its file exists
 * under [avatarDir]) beats the initial/color/style.
 */
fun resolveAvatarLook(
    profile: String?,
    identity: ProfileIdentity?,
    avatarDir: File?,
): AvatarLook {
    // A photo is used only when the identity names a file, the directory is known and that path is
    // an existing regular file; any miss leaves photo null.
    val photo = identity?.avatarFile
        ?.let { avatarFile -> avatarDir?.let { File(it, avatarFile) } }
        ?.takeIf { it.isFile }
    // With no identity or unset fields, color comes from the profile name and style falls back to
    // SOLID.
    return AvatarLook(
        initial = avatarInitialFor(profile, identity),
        colorArgb = identity?.colorArgb ?: avatarColorArgb(profile),
        style = identity?.style ?: AvatarStyle.SOLID,
        photo = photo,
    )
}

// Cache keyed by "path@lastModified", so a changed file misses and reloads.
private val avatarBitmaps = ConcurrentHashMap<String, ImageBitmap>()

@Composable
fun ProfileAvatar(
    name: String?,
    modifier: Modifier = Modifier,
    size: Dp = 28.dp,
    // Defaults to the identity provided through LocalProfileIdentities.
    identity: ProfileIdentity? = name?.let { LocalProfileIdentities.current[it] },
) {
    // A role label stands in for the display name when the identity has none.
    val roleLabel = LocalRoleLabels.current[name]
    // A missing identity is replaced by DEFAULT so the role label still reaches resolveAvatarLook;
    // an identity with its own display name is left untouched.
    val effectiveIdentity = if (identity?.displayName == null && roleLabel != null)
        (identity ?: ProfileIdentity.DEFAULT).copy(displayName = roleLabel)
    else identity
    val look = resolveAvatarLook(name, effectiveIdentity, LocalAvatarDir.current)
    val bitmap = look.photo?.let { rememberAvatarBitmap(it) }

    // The letter scales with the avatar: the default 28.dp gives 28 × 0.47 = 13.16sp.
    val letterStyle = MaterialTheme.typography.titleMedium.copy(
        fontSize = (size.value * 0.47f).sp,
        fontWeight = FontWeight.SemiBold,
    )
    if (bitmap != null) {
        // The caller's modifier is appended after size and clip, so it wraps the already clipped
        // circle; Crop fills the circle without letterboxing.
        Image(
            bitmap = bitmap,
            contentDescription = null,
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .then(modifier),
            contentScale = ContentScale.Crop,
        )
    } else if (look.style == AvatarStyle.OUTLINE) {
        // Surfaces with luminance below 0.5 count as dark, letting the outline color adapt to the
        // theme.
        val dark = MaterialTheme.colorScheme.surface.luminance() < 0.5f
        val accent = Color(avatarOutlineColorArgb(look.colorArgb, dark))
        // Avatars of 48.dp or more get a 2.dp ring; the default 28.dp gets 1.7.dp.
        val ring = if (size >= 48.dp) 2.dp else 1.7.dp
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .border(ring, accent, CircleShape)
                .then(modifier),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = look.initial,
                color = accent,
                style = letterStyle,
            )
        }
    } else {
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(Color(look.colorArgb))
                .then(modifier),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = look.initial,
                color = Color.White,
                style = letterStyle,
            )
        }
    }
}

/**
 * Decode [file] to an [ImageBitmap] off the main thread; null while loading or
 * if the file can't be decoded.
 */
@Composable
fun rememberAvatarBitmap(file: File): ImageBitmap? {
    // A replaced file at the same path has a new modification time, so it gets a new key and is
    // decoded again.
    val key = "${file.path}@${file.lastModified()}"
    // Seeding from the cache shows a known bitmap on the first frame; the producer restarts
    // whenever the key changes.
    return produceState(avatarBitmaps[key], key) {
        // Checked again because another avatar with the same key may have filled the cache
        // meanwhile.
        val cached = avatarBitmaps[key]
        if (cached != null) {
            value = cached
            return@produceState
        }
        val loaded = withContext(Dispatchers.IO) {
            // A null decode and a thrown exception both become null, and failures are not cached,
            // so a later composition retries.
            runCatching { BitmapFactory.decodeFile(file.path)?.asImageBitmap() }.getOrNull()
        }
        if (loaded != null) {
            // Once more than 16 entries exist the whole cache is dropped before inserting, capping
            // it at 17 entries.
            if (avatarBitmaps.size > 16) avatarBitmaps.clear()
            avatarBitmaps[key] = loaded
        }
        value = loaded
    }.value
}
