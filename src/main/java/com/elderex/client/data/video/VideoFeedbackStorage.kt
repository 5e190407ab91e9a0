/*
 * Suspending read and write of feedback documents by key; write accepts null.
 */
package com.elderex.client.data.video

internal interface VideoFeedbackStorage {
    suspend fun read(key: String): VideoFeedbackDocument
    suspend fun write(key: String, document: VideoFeedbackDocument?)
}
