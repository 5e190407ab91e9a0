/*
 * Draws a video's note markers over the player, lists the selected notes, and shows a precache
 * progress strip. clusterVideoNotes turns each valid note's start time into a horizontal dp
 * position and merges markers that sit close together. VideoAnnotationTrack remembers those
 * clusters for the measured width. It paints range lines and single-note dots on a Canvas, then
 * lays a 48dp clickable box over each cluster that passes the cluster's note ids to the timeline's
 * select callback. VideoNotePreview lists notes with select and edit callbacks, and referenceTime
 * formats the clock text both views show.
 */
package com.elderex.client.ui.chat

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.elderex.client.data.video.VideoNote
import com.elderex.client.data.video.VideoPrecacheState
import com.elderex.client.data.video.videoNoteReferenceTime
import com.elderex.client.ui.localization.LocalAppLanguage
import com.elderex.client.ui.localization.localized


/**
 * The annotated notes shown on the player's timeline, whether the timeline is enabled, and the
 * callback invoked with a selection.
 */
data class VideoAnnotationTimeline(
    val notes: List<VideoNote> = emptyList(),
    val enabled: Boolean = true,
    val select: (List<String>) -> Unit = {},
)

// Markers closer than 48dp to the previous one are merged into a single cluster.
internal fun clusterVideoNotes(notes: List<VideoNote>, duration: Long, widthDp: Float): List<VideoNoteCluster> {
    // A width under 48 would make the later coerceIn range empty, since its top of width minus 24
    // would fall below 24, and coerceIn throws on that. A duration of zero would divide by zero,
    // so both cases return no clusters.
    if (duration <= 0L || widthDp < 48f || !widthDp.isFinite()) return emptyList()
    val result = mutableListOf<MutableList<Pair<VideoNote, Float>>>()
    // Sorting by start, then by id, keeps the output stable, and it means each note only needs to
    // be compared with the last marker of the current group.
    notes.filter { it.valid(duration) }.sortedWith(compareBy(VideoNote::startMs, VideoNote::id)).forEach { note ->
        val pixel = (6.0 + note.startMs.toDouble() / duration * (widthDp - 12f)).toFloat().coerceIn(24f, widthDp - 24f)
        val group = result.lastOrNull()
        // Distance is measured from the group's last marker, not its first, so groups can chain.
        // Markers at 24, 60 and 96 all join one cluster even though the ends are 72 apart.
        if (group != null && pixel - group.last().second < 48f) group += note to pixel else result += mutableListOf(note to pixel)
    }
    // The cluster centre is the mean of its members' positions, so 24, 60 and 96 give 60.
    return result.map { group -> VideoNoteCluster(group.map(Pair<VideoNote, Float>::first), group.map(Pair<VideoNote, Float>::second).average().toFloat()) }
}

@Composable
internal fun VideoAnnotationTrack(timeline: VideoAnnotationTimeline, duration: Long, position: Long, enabled: Boolean) {
    val language = LocalAppLanguage.current
    BoxWithConstraints(Modifier.fillMaxWidth().height(48.dp).testTag("video-note-track")) {
        val widthDp = maxWidth.value
        // Keyed on notes, duration and width only, so a change in playback position redraws the
        // track without re-clustering.
        val clusters = remember(timeline.notes, duration, widthDp) { clusterVideoNotes(timeline.notes, duration, widthDp) }
        val interactive = enabled && timeline.enabled
        Canvas(Modifier.fillMaxSize()) {
            // Uses the same 6/12dp inset as clusterVideoNotes, but in pixels and without the
            // clamp, so a dot can sit nearer the edge than its hit box.
            fun x(ms: Long) = 6.dp.toPx() + (size.width - 12.dp.toPx()) * (ms.toDouble() / duration).toFloat()
            // Range lines are drawn for every valid note with an end, whether or not it was merged
            // into a cluster.
            timeline.notes.filter { it.valid(duration) }.forEach { note ->
                note.endMs?.let {
                    drawLine(Color.White.copy(alpha = if (interactive) 0.4f else 0.18f), Offset(x(note.startMs), size.height / 2), Offset(x(it), size.height / 2), 3.dp.toPx(), cap = StrokeCap.Round)
                }
            }
            // Only lone notes get a dot. Merged clusters are shown by the count badge in the
            // overlay instead.
            clusters.filter { it.notes.size == 1 }.forEach { cluster ->
                val note = cluster.notes.single()
                val marker = Color.White.copy(alpha = when {
                    !interactive -> 0.3f
                    // A note without an end counts as active for one second, so a start of 5000 is
                    // lit while the position is in 5000..6000.
                    position in note.startMs..(note.endMs ?: (note.startMs + 1_000L)) -> 1f
                    else -> 0.7f
                })
                drawCircle(marker, 5.dp.toPx(), Offset(x(note.startMs), size.height / 2))
            }
        }
        clusters.forEach { cluster ->
            val note = cluster.notes.first()
            // A cluster is active when any one of its notes contains the position. Its colour is
            // only applied to the count badge.
            val active = cluster.notes.any { position in it.startMs..(it.endMs ?: (it.startMs + 1_000L)) }
            // The accessibility text gives the count for a merged cluster, or the note's time
            // range for a single note.
            val descriptionText = if (cluster.notes.size > 1) {
                localized(language, "${cluster.notes.size} 条批注", "${cluster.notes.size} notes")
            } else {
                localized(language, "查看批注：", "View note: ") + referenceTime(note.startMs, note.endMs)
            }
            val color = Color.White.copy(alpha = if (!interactive) 0.3f else if (active) 1f else 0.7f)
            // Offsetting by centre minus 24 centres the 48dp box on the cluster. A click hands
            // over every id in the cluster, in the sorted order.
            Box(
                modifier = Modifier.offset((cluster.centerDp - 24f).dp).size(48.dp)
                    .testTag("video-note-marker:${cluster.notes.joinToString(",") { it.id }}")
                    .semantics { contentDescription = descriptionText }
                    .clickable(enabled = interactive, role = Role.Button) { timeline.select(cluster.notes.map(VideoNote::id)) },
                contentAlignment = Alignment.Center
            ) {
                if (cluster.notes.size > 1) Text(
                    cluster.notes.size.toString(),
                    Modifier.background(Color.Black.copy(alpha = 0.85f), CircleShape).padding(horizontal = 6.dp, vertical = 2.dp),
                    color = color,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

@Composable
internal fun VideoNotePreview(notes: List<VideoNote>, select: (String) -> Unit, edit: (String) -> Unit, close: () -> Unit, modifier: Modifier = Modifier) {
    val language = LocalAppLanguage.current
    Surface(modifier.testTag("video-note-preview")) {
        Column(
            Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom)).padding(horizontal = 16.dp), Arrangement.Top, Alignment.Start
        ) {
            Text(localized(language, "批注 · ${notes.size}", "Notes · ${notes.size}"), Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.titleMedium)
            // weight(1f) lets the list take the leftover height, so the button row below it stays
            // on screen.
            LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                // Ids serve as lazy-list keys, so they must be unique within notes, or LazyColumn
                // fails.
                items(notes, key = { it.id }) { note ->
                    Column(Modifier.fillMaxWidth().clickable { select(note.id) }.padding(vertical = 6.dp)) {
                        Text(referenceTime(note.startMs, note.endMs), style = MaterialTheme.typography.labelSmall, color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.75f))
                        Text(note.text, style = MaterialTheme.typography.bodyMedium)
                        TextButton(onClick = { edit(note.id) }, Modifier.heightIn(min = 48.dp)) { Text(localized(language, "编辑", "Edit")) }
                    }
                }
            }
            FlowRow(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The shortcut Edit button appears only for exactly one note, which is what lets
                // single() succeed here.
                if (notes.size == 1) OutlinedButton(onClick = { edit(notes.single().id) }, modifier = Modifier.heightIn(min = 48.dp)) { Text(localized(language, "编辑", "Edit")) }
                TextButton(onClick = close, modifier = Modifier.heightIn(min = 48.dp).testTag("video-note-preview-close")) { Text(localized(language, "关闭批注", "Close notes")) }
            }
        }
    }
}

@Composable
internal fun VideoCacheProgress(cache: VideoPrecacheState, speed: String?, onDetails: () -> Unit) {
    val language = LocalAppLanguage.current
    // Renders nothing when there is neither cached data nor a speed string.
    if (cache.size <= 0L && speed == null) return
    Column(
        Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("video-cache-progress")
            .then(if (cache.size > 0L) Modifier.semantics { contentDescription = localized(language, "缓存详情", "Cache details") }.clickable(role = Role.Button, onClick = onDetails) else Modifier),
        Arrangement.Center,
        Alignment.Start
    ) {
        if (cache.size > 0L) LinearProgressIndicator(
            progress = { cache.percent / 100f },
            modifier = Modifier.fillMaxWidth().height(2.dp),
            color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.7f),
            trackColor = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.2f)
        )
        FlowRow(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            // Once precaching is cleared, the percent text is replaced with a "stopped" message.
            if (cache.size > 0L) Text(if (cache.cleared) localized(language, "预缓存已停止", "Precaching stopped") else localized(language, "预览缓存 ${cache.percent}%", "Preview cache ${cache.percent}%"), color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.75f), style = MaterialTheme.typography.labelSmall)
            if (speed != null) Text(speed, Modifier.testTag("video-cache-speed"), color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.75f), style = MaterialTheme.typography.labelSmall)
        }
    }
}

/**
 * The clock of a note as the timeline and the preview list show it: the start, or "start–end" for a
 * range, in the same compact form as the exported Markdown.
 */
internal fun referenceTime(startMs: Long, endMs: Long?): String =
    videoNoteReferenceTime(startMs) + (endMs?.let { "–" + videoNoteReferenceTime(it) } ?: "")
