/*
 * Outcomes of checking a saved download: resume a given version, or it is already installed.
 */
package com.elderex.client.update

sealed interface SavedDownloadDecision {
    data class Resume(val version: UpdateVersion) : SavedDownloadDecision
    data object AlreadyInstalled : SavedDownloadDecision
}
