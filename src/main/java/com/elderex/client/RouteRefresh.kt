/*
 * Refreshes profiles only when an account route is present; a null route does nothing.
 */
package com.elderex.client

import com.elderex.client.data.auth.AccountRoutingContext

suspend fun refreshForRoute(route: AccountRoutingContext?, activity: MainActivity) {
    if (route != null) {
        activity.profileManager.refresh()
    }
}
