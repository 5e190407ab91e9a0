package com.elderex.client.update

/** What handing an APK to the system installer came to. */
sealed interface InstallResult {
    /** The installer was opened; the user confirms there. */
    data object Started : InstallResult

    /** This app may not install packages yet; the settings page to allow it was opened. */
    data object NeedsPermission : InstallResult

    /** No installer could take the file. */
    data class Failed(val reason: String) : InstallResult
}
