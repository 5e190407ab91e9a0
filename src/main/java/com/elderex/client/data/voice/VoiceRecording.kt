package com.elderex.client.data.voice

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * 음성 녹음에 대한 메타데이터.
 * [active]는 직렬화되지 않는다.
 */
@Serializable
data class VoiceRecording(
    val id: String,
    val scope: String,
    val created: Long,
    val bytes: Long = 0,
    val complete: Boolean = false,
    val limited: Boolean = false,
    val text: String? = null,
    val baseText: String? = null,
    @Transient val active: Boolean = false,
)
