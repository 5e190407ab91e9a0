/*
 * Hands foreground recovery to the models view model and returns its Boolean.
 */
package com.elderex.client.ui.nav

import com.elderex.client.ui.models.ModelsViewModel

internal suspend fun recoverModelsForeground(model: ModelsViewModel): Boolean = model.recoverForForeground()
