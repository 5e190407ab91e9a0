/*
 * Carries the account route that a send began under as a coroutine context element, which code can
 * look up through the Key companion.
 */
package com.elderex.client.data.network

import com.elderex.client.data.auth.AccountRoutingContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class SendTransportOwner(
  val route: AccountRoutingContext,
  private val currentRoute: () -> AccountRoutingContext?,
) : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<SendTransportOwner>

  /**
   * Returns false once the live route has changed or is null.
   */
  fun isCurrent(): Boolean = currentRoute() == route
}
