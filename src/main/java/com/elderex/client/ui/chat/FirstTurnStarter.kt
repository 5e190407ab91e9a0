package com.elderex.client.ui.chat

/**
 * Wraps startCreatedTurn as a plain function value and returns its result unchanged.
 */
internal class FirstTurnStarter(
    private val receiver: ChatViewModel,
    ) : (FirstTurn, String, String, String?) -> Boolean {
    override fun invoke(p1: FirstTurn, p2: String, p3: String, p4: String?): Boolean {
        return receiver.startCreatedTurn(p1, p2, p3, p4)
    }
}
