package com.elderex.client.notifications.push

import com.google.android.gms.tasks.Task
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Binds the push work to the platform SDK: reads the platform token and forgets it when push turns off.
 */
interface PushPlatform {
    /** Decides availability before anything initializes the FCM SDK. */
    fun initialize(): PushAvailability

    /** The platform's current token, fetched when registration runs. */
    suspend fun fetchToken(): String

    /** Forgets the platform token on this install. */
    suspend fun deleteToken()
}

/**
 * Decides whether push can run at all. A missing config or an absent Google Play services runtime
 * ends here: the FCM SDK is never initialized when either is absent.
 */
fun initializePush(
    config: FcmConfig,
    googlePlayServicesAvailable: () -> Boolean,
    initializeFirebase: (FcmConfig) -> Unit,
): PushAvailability =
    when {
        // Configuration is checked before Play services, so a missing config reports
        // NOT_CONFIGURED even on a device without Play services.
        !config.isComplete() -> PushAvailability.NOT_CONFIGURED

        // The availability probe runs only when the config is complete.
        !googlePlayServicesAvailable() -> PushAvailability.NO_GOOGLE_PLAY_SERVICES

        else -> {
            // Firebase is initialized only on this branch, after both checks pass.
            initializeFirebase(config)
            PushAvailability.AVAILABLE
        }
    }

/**
 * Suspends on the result of a Play Services [Task]: fails with the task's exception, cancels when
 * the task was canceled, and otherwise resumes with its result.
 */
internal suspend fun <T> Task<T>.await(): T =
    suspendCancellableCoroutine { continuation ->
        addOnCompleteListener { completed ->
            val failure = completed.exception
            // The exception is checked first, so a failed task resumes with its failure even when
            // it is also reported as canceled.
            when {
                failure != null -> continuation.resumeWithException(failure)

                // Cancelling the continuation makes the awaiting caller see a
                // CancellationException rather than a result.
                completed.isCanceled -> continuation.cancel()

                else -> continuation.resume(completed.result)
            }
        }
    }
