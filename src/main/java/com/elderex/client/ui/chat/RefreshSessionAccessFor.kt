/*
 * Calls refreshSessionAccess with a null third argument for the given session.
 */
package com.elderex.client.ui.chat

@Suppress("unused")
 suspend fun ChatViewModel.refreshSessionAccessFor(id: String, profile: String) =
    refreshSessionAccess(id, profile, null)
