/*
 * A disposable-effect body that, when the effect is disposed, removes the turn block registered
 * under its anchor key from the controller, if there is one.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

internal class TurnBlockDisposer(
    private val turnViewport: ChatViewportController?,
    private val turnAnchorKey: String
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult = scope.onDispose {
        turnViewport?.removeBlock(turnAnchorKey)
    }
}
