/*
 * Closes the given drawer, suspending until its closing animation completes.
 */
package com.elderex.client.ui.nav

import androidx.compose.material3.DrawerState

private suspend fun closeCardAnd(drawerState: DrawerState) {
    drawerState.close()
}
