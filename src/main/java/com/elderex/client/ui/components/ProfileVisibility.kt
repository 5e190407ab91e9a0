package com.elderex.client.ui.components

import androidx.compose.runtime.staticCompositionLocalOf

// Moved from ProfileAvatar.kt, which waits for ProfileIdentity: the profile pickers read these and
// need none of the avatar's types.

/** Profiles the user has hidden; pickers leave them out. Empty until the app provides it. */
val LocalHiddenProfiles = staticCompositionLocalOf<Set<String>> { emptySet() }
val LocalDeviceProfileHidden = staticCompositionLocalOf<(String, String) -> Boolean> { { _, _ -> false } }
val LocalSetProfileHidden = staticCompositionLocalOf<(String, Boolean) -> Unit> { { _, _ -> } }
