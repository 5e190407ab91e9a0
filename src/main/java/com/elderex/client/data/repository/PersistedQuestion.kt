package com.elderex.client.data.repository

import kotlinx.serialization.Serializable

/**
 * Serializable snapshot of an interactive question: its id, text, the
 * available choices and whether more than one choice may be selected.
 */
@Serializable
data class PersistedQuestion(
    val qid: String = "",
    val question: String = "",
    val choices: List<String> = emptyList(),
    val multiSelect: Boolean = false,
)
