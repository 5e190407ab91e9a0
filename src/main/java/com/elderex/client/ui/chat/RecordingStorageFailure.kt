/*
 * Wraps a storage error in an IllegalStateException, keeping the original cause.
 */
package com.elderex.client.ui.chat

internal class RecordingStorageFailure(cause: Throwable) :
    IllegalStateException("voice storage failed", cause)
