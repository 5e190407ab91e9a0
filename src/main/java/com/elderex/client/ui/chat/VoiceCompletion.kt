package com.elderex.client.ui.chat

/**
 * The draft is kept whenever any condition would prevent a safe automatic send.
 */
fun voiceMustKeepDraft(
    final: VoiceEvent.Final,
    editing: Boolean,
    canSend: Boolean,
): Boolean = final.limited || editing || !canSend
