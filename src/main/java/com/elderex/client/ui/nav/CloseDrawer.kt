package com.elderex.client.ui.nav

import androidx.compose.material3.DrawerState

// Suspends until the navigation drawer has finished closing.
internal suspend fun closeDrawer(drawerState: DrawerState) = drawerState.close()
