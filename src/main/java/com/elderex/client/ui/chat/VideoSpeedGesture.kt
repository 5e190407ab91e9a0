package com.elderex.client.ui.chat

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.isOutOfBounds
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics

/**
 * A press-and-hold speed gesture on the video surface: a press released within
 * the long-press timeout calls [tap]; holding past the timeout calls [hold] with
 * `true` while [playing], and with `false` once the press ends.
 */
fun Modifier.videoSpeedGesture(
    playing: Boolean,
    label: String,
    tap: () -> Unit,
    hold: (Boolean) -> Unit
): Modifier =
    this
        .semantics { onClick(label = label) { tap(); true } }
        .pointerInput(playing) {
        // The pointerInput key is [playing], so a change restarts this loop; a restart mid-hold
        // cancels it and still calls hold(false).
        awaitEachGesture {
            val down = awaitFirstDown()
            var dragged = false
            // On timeout this yields null, so only a lift within the timeout gives `released ==
            // true`.
            val released = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                var released = false
                do {
                    val event = awaitPointerEvent()
                    val currentChange = event.changes.singleOrNull()
                    dragged = currentChange == null ||
                        currentChange.id != down.id ||
                        currentChange.isConsumed ||
                        currentChange.isOutOfBounds(size, extendedTouchPadding) ||
                        (currentChange.position - down.position).getDistance() > viewConfiguration.touchSlop
                    released = currentChange != null && !dragged && !currentChange.pressed
                } while (!released && !dragged)
                released
            }

            // A press released before the timeout is a tap; a press that moved
            // away or was taken by another handler does nothing.
            if (released == true) {
                tap()
                return@awaitEachGesture
            }
            if (dragged) return@awaitEachGesture

            // hold(false) in the finally block runs even when not playing, so [hold] can receive
            // false without a preceding true.
            if (playing) hold(true)
            try {
                do {
                    val event = awaitPointerEvent()
                    val currentChange = event.changes.singleOrNull()
                    // Unlike the first phase, touch slop is not checked here, so moving inside the
                    // bounds keeps the hold.
                    dragged = currentChange == null ||
                        currentChange.id != down.id ||
                        currentChange.isConsumed ||
                        currentChange.isOutOfBounds(size, extendedTouchPadding)
                    // Consuming every change stops other handlers, such as scrolling, from also
                    // acting during the hold.
                    event.changes.forEach(PointerInputChange::consume)
                } while (!dragged && currentChange?.pressed == true)
            } finally {
                // Runs on normal, cancelled, and failed completion.
                hold(false)
            }
        }
    }
