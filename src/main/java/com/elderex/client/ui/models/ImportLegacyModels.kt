/*
 * Imports legacy model data into account preferences, passing a fixed identifier string and the
 * caller-confirmed owner.
 */
package com.elderex.client.ui.models

import com.elderex.client.data.sync.AccountModelPreferences
import com.elderex.client.data.sync.LegacyModelImport

internal suspend fun importLegacyModels(sync: AccountModelPreferences, data: LegacyModelImport, confirmedOwner: String) {
    sync.importLegacy(data, "android-local-models-v1", confirmedOwner)
}
