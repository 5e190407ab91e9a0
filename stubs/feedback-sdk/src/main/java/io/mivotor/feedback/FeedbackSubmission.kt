// Stand-in for the feedback SDK, which no registry serves: written from the app's calls only.
package io.mivotor.feedback

import java.io.File

/**
 * A report the outbox accepted: [clientDraftId] is the caller's id from [FeedbackOptions] and
 * [file] the JSON the report was written to, so the app or a test can read it back.
 */
data class FeedbackSubmission(
    val clientDraftId: String,
    val file: File,
)
