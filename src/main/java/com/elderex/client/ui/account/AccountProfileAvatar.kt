/*
 * Shows a 40 dp circular avatar for an account. The image file at path is decoded off the main
 * thread into a downscaled bitmap. Until that succeeds, or whenever path is null or decoding
 * fails, a tinted circle shows the first letter of name instead. Both branches share one modifier,
 * so size, clipping and test tag stay identical.
 */
package com.elderex.client.ui.account

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun AccountProfileAvatar(
    owner: String,
    name: String?,
    path: String?,
) {
    // Keying on owner and path throws away the produced bitmap when either changes, so a newly
    // shown account never briefly shows the previous image.
    key(owner, path) {
        val bitmap by produceState<ImageBitmap?>(initialValue = null, path) {
            value = path?.let { avatarPath ->
                withContext(Dispatchers.IO) {
                    // Any exception while reading or decoding becomes null, which falls back to
                    // the initial.
                    runCatching {
                        // Read only the dimensions first to pick a sample size for a small avatar.
                        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                        BitmapFactory.decodeFile(avatarPath, bounds)
                        val largestSide = maxOf(bounds.outWidth, bounds.outHeight)
                        val options = BitmapFactory.Options().apply {
                            // Example: a 1024-pixel longest side gives 8; sides under 256, or
                            // unreadable bounds, give 1, meaning no downscaling.
                            inSampleSize = (largestSide / 128).coerceAtLeast(1)
                        }
                        BitmapFactory.decodeFile(avatarPath, options)?.asImageBitmap()
                    }.getOrNull()
                }
            }
        }
        val modifier = Modifier
            .size(40.dp)
            .clip(CircleShape)
            .testTag("account-profile-avatar")
        bitmap?.let { image ->
            Image(image, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop)
        } ?: Box(
            modifier = modifier.background(MaterialTheme.colorScheme.surfaceContainerHighest),
            contentAlignment = Alignment.Center,
        ) {
            // Takes a whole code point so a surrogate pair is never split; a null or empty name
            // leaves the text blank.
            Text(
                name?.takeIf(String::isNotEmpty)
                    ?.codePointAt(0)
                    ?.let { String(Character.toChars(it)).uppercase(Locale.ROOT) }
                    .orEmpty(),
                style = MaterialTheme.typography.titleMedium,
            )
        }
    }
}
