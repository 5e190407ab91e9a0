/*
 * Serializable snapshot of video notes with an active draft and parked drafts; validated() throws
 * IllegalArgumentException on any broken limit or reference, else returns the same instance.
 */
package com.elderex.client.data.video

import kotlinx.serialization.Serializable

@Serializable internal data class VideoFeedbackDocument(val schemaVersion: Int = 1, val notes: List<VideoNote> = emptyList(), val draft: VideoNoteDraft? = null, val parkedDrafts: List<VideoNoteDraft> = emptyList()) {
    val allDrafts get() = listOfNotNull(draft) + parkedDrafts
    /**
     * Notes plus drafts with a null id; drafts carrying an id are not counted.
     */
    val workCount get() = notes.size + allDrafts.count { it.id == null }
    fun validated() = apply {
        require(schemaVersion == 1 && workCount <= 500)
        require(notes.map { it.id }.distinct().size == notes.size && notes.all { it.valid(Long.MAX_VALUE) })
        require(allDrafts.size <= 500 && allDrafts.map { it.draftKey }.distinct().size == allDrafts.size && allDrafts.all { it.draftKey.isNotBlank() && it.start.length <= 32 && it.end.length <= 32 && it.text.length <= 8000 })
        // Every non-null draft id must match some note id, and no two drafts may share one.
        require(allDrafts.all { it.id == null || notes.any { note -> note.id == it.id } } && allDrafts.mapNotNull { it.id }.distinct().size == allDrafts.count { it.id != null })
    }
}
