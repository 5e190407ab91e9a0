/*
 * Adapts startCreatedTurn to a four-argument function type, passing every argument through and
 * returning its Boolean unchanged.
 */
package com.elderex.client.ui.chat

internal class FirstTurnStarter(
    private val receiver: ChatViewModel,
    ) : (FirstTurn, String, String, String?) -> Boolean {
    override fun invoke(turn: FirstTurn, storedId: String, profile: String, deviceId: String?): Boolean {
        return receiver.startCreatedTurn(turn, storedId, profile, deviceId)
    }
}
