/*
 * Holds one chat session as an immutable value: identity, model, workspace and git context, plus
 * flags for local creation and sending state.
 */
package com.elderex.client.domain

/**
 * Optional fields default to null or false and workspace to a placeholder label, so callers change
 * a field through copy().
 */
data class Session(
    val id: String,
    val title: String,
    val model: String?,
    val provider: String?,
    val messageCount: Int,
    val profile: String?,
    val workspace: String = "No workspace",
    val archived: Boolean = false,
    val source: String? = null,
    val lastActive: Long? = null,
    val cwd: String? = null,
    val gitBranch: String? = null,
    val gitRepoRoot: String? = null,
    val deviceId: String? = null,
    val displayName: String? = null,
    val chatType: String? = null,
    val runtimeRevision: Int? = null,
    val pendingLocalCreation: Boolean = false,
    val pendingCreationUnconfirmed: Boolean = false,
    val localSendInProgress: Boolean = false,
    val localListKey: String? = null,
)
