package com.elderex.client.ui.chat

/** Release action selected by a press-and-hold voice recording gesture. */
enum class VoiceReleaseAction {
    /** Send the current dictation. */
    SEND,

    /** Cancel and discard the current recording. */
    CANCEL,

    /** Leave the transcript in the composer for editing. */
    EDIT,
}
