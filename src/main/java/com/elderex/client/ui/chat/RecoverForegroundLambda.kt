/*
 * Exposes the view model's foreground recovery as a suspending, argument-free callable.
 */
package com.elderex.client.ui.chat

internal class RecoverForegroundLambda(
    private val vm: ChatViewModel,
) {
    suspend operator fun invoke() {
        vm.recoverForForeground()
    }
}
