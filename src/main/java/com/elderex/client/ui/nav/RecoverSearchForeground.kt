/*
 * Hands foreground recovery to the search view model and returns its Boolean.
 */
package com.elderex.client.ui.nav

import com.elderex.client.ui.sessions.SearchViewModel

internal suspend fun recoverSearchForeground(model: SearchViewModel): Boolean = model.recoverForForeground()
