/*
 * Importing legacy data runs only a refresh of these preferences.
 */
package com.elderex.client.data.sync

public suspend fun AccountModelPreferences.importLegacyRefresh() {
    refresh()
}
