/*
 * Being a fun interface, it accepts a Kotlin lambda as the result handler.
 */
package io.mivotor.feedback

fun interface FeedbackResultCallback {
    fun onResult(result: FeedbackResult)
}
