package com.elderex.client.notifications.push

/**
 * Stored fingerprint of the provider registration last known to exist upstream; `null` when none
 * is recorded. Only the fingerprint is kept, never the raw token.
 */
interface PushRegistrationRecord {
    /**
     * A null result means no registration is recorded.
     */
    fun read(): String?

    fun write(fingerprint: String?)
}
