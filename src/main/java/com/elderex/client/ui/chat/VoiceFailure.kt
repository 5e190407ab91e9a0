/*
 * Causes carried by the Failed and Degraded voice events.
 */
package com.elderex.client.ui.chat

enum class VoiceFailure {
    MICROPHONE,
    CONNECTION,
    DISCONNECTED,
    RECOGNITION,
    TIMEOUT,
    FINAL_TIMEOUT,
    STORAGE
}
