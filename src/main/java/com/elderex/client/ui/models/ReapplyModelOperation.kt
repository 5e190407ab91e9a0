/*
 * Reapplies a model preference operation by passing only its opId to the account preferences sync.
 */
package com.elderex.client.ui.models

import com.elderex.client.data.network.ModelPreferenceOperationDto
import com.elderex.client.data.sync.AccountModelPreferences

internal suspend fun reapplyModelOperation(sync: AccountModelPreferences, op: ModelPreferenceOperationDto) {
    sync.reapply(op.opId)
}
