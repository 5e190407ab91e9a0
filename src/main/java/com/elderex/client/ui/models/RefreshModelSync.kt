/*
 * Refreshes account model preferences; any exception passes straight to the caller.
 */
package com.elderex.client.ui.models

import com.elderex.client.data.sync.AccountModelPreferences

internal suspend fun refreshModelSync(sync: AccountModelPreferences) {
    sync.refresh()
}
