package com.elderex.client.ui.chat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.elderex.client.domain.ChatFile
import com.elderex.client.domain.ChatImage
import com.elderex.client.ui.localization.AppLanguage

/**
 * One row of the artifacts sheet, under its unique display name: a file as its card shows it in
 * the chat (a tap opens it, the icon shares it, the same download control), an image as a row
 * that opens it in the viewer of its message; then the footer with the time and "View context".
 */
@Composable
internal fun ConversationArtifactItem(
    artifact: ConversationArtifact,
    onOpenFile: (ChatFile) -> Unit,
    onShareFile: (ChatFile) -> Unit,
    language: AppLanguage,
    onContext: (ConversationArtifact) -> Unit,
    onOpenImage: (String, ChatImage) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        artifact.file?.let { file ->
            // The card shows the display name; open and share take the file as delivered.
            ChatFileList(listOf(file.copy(name = artifact.displayName)), { onOpenFile(file) }, { onShareFile(file) })
        }
        artifact.image?.let { image ->
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                    .clickable { onOpenImage(artifact.messageId, image) }
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Rounded.Image, null, Modifier.size(28.dp))
                Text(
                    artifact.displayName,
                    modifier = Modifier.padding(start = 10.dp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
        ArtifactFooter(artifact, language, onContext)
    }
}
