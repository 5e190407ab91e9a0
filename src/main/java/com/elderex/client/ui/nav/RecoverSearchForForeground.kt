/*
 * Delegates to the search view model's recoverForForeground, returning its Boolean unchanged.
 */
package com.elderex.client.ui.nav

import com.elderex.client.ui.sessions.SearchViewModel

private suspend fun SearchViewModel.recoverSearchForForeground(): Boolean = recoverForForeground()
