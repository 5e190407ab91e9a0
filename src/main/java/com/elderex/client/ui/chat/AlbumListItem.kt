/*
 * Draws one row of a lazy album list: a rounded cover thumbnail, the album name and item count,
 * and a folder icon at the end. An instance holds the album list, an open callback and the display
 * language. It is invoked with a lazy item scope and an index, and it reads items[index] on each
 * composition. Tapping the row sends the album id to onOpen.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized

internal class AlbumListItem(
    private val items: List<GalleryAlbum>,
    private val onOpen: (String?) -> Unit,
    private val language: AppLanguage
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            // The index must lie within items, or the lookup throws instead of skipping the row.
            val album = items[index]
            // The whole row is the tap target, and a blank id reaches onOpen as null, so the
            // callback must accept null.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = { onOpen(album.id.ifBlank { null }) })
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The cover is clipped to a 64 dp square with 8 dp rounded corners.
                GalleryThumbnail(
                    uri = album.coverUri,
                    modifier = Modifier
                        .size(64.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    256
                )
                // weight(1f) gives the text column the width left after the thumbnail and icon,
                // which keeps the icon at the row's end.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 14.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A blank album name falls back to a localized default label, cut to one line
                    // with an ellipsis.
                    Text(
                        album.name.ifBlank { localized(language, "\u56fe\u7247", "Pictures") },
                        style = MaterialTheme.typography.bodyLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    Text(
                        text = album.count.toString(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Icon(
                    Icons.Rounded.Folder,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
