// Stand-in for the feedback SDK, which no registry serves: written from the app's calls only.
package io.mivotor.feedback

/**
 * What a report is about; wireValue is the string the outbox file carries.
 */
enum class FeedbackType(internal val wireValue: String) {
    Bug("bug"),
}
