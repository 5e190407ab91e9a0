/*
 * Delegates to the models view model's recoverForForeground, returning its Boolean unchanged.
 */
package com.elderex.client.ui.nav

import com.elderex.client.ui.models.ModelsViewModel

private suspend fun ModelsViewModel.recoverModelsForForeground(): Boolean = recoverForForeground()
