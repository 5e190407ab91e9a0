/*
 * Picks the release action of a press-and-hold voice gesture from the finger position. Cancel is
 * tested before edit, so where both zones overlap the result is cancel. A selected target is kept
 * until the finger leaves its zone widened by exitMargin.
 */
package com.elderex.client.ui.chat

fun voiceReleaseAction(
    fingerX: Float,
    fingerY: Float,
    targets: VoiceTargets?,
    hitMargin: Float,
    currentAction: VoiceReleaseAction = VoiceReleaseAction.SEND,
    exitMargin: Float = 0f,
): VoiceReleaseAction {
    if (targets == null) return VoiceReleaseAction.SEND
    if (targets.cancel.reaches(fingerX, fingerY, hitMargin)) return VoiceReleaseAction.CANCEL
    if (targets.edit.reaches(fingerX, fingerY, hitMargin)) return VoiceReleaseAction.EDIT

    // Use a deeper threshold to leave a selected target; the shorter entry margin gives hysteresis.
    return when (currentAction) {
        VoiceReleaseAction.CANCEL -> {
            // Reached only when the entry test above failed, so this keeps CANCEL only within the
            // outer band between hitMargin and hitMargin + exitMargin.
            if (targets.cancel.reaches(fingerX, fingerY, hitMargin + exitMargin)) VoiceReleaseAction.CANCEL
            else VoiceReleaseAction.SEND
        }
        VoiceReleaseAction.EDIT -> {
            if (targets.edit.reaches(fingerX, fingerY, hitMargin + exitMargin)) VoiceReleaseAction.EDIT
            else VoiceReleaseAction.SEND
        }
        VoiceReleaseAction.SEND -> VoiceReleaseAction.SEND
    }
}

private fun VoiceTarget.reaches(x: Float, y: Float, margin: Float): Boolean {
    val maximumDistance = radius + margin
    // The horizontal test uses absolute distance, but y is bounded from one side only. With radius
    // 40, margin 10 and centerX 100, x must lie in 50..150 and y at most centerY + 50.
    return kotlin.math.abs(x - centerX) <= maximumDistance &&
        y <= centerY + maximumDistance
}
