/*
 * Holds a suspending function that returns its Boolean argument unchanged.
 */
package com.elderex.client.ui.chat

internal val chatMessageListIdentity: suspend (Boolean) -> Boolean = { it }
