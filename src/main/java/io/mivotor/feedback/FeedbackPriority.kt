/*
 * Lists four priority levels, each with an internal lowercase string value.
 */
package io.mivotor.feedback

enum class FeedbackPriority(internal val wireValue: String) {
    Urgent("urgent"),
    High("high"),
    Normal("normal"),
    Low("low"),
}
