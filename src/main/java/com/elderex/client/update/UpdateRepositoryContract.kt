/*
 * Declares operations to fetch an update index, start, query and cancel a download, then verify,
 * export, install and prune update files.
 */
package com.elderex.client.update

import java.io.File

interface UpdateRepositoryContract {
    suspend fun fetch(): UpdateIndex

    suspend fun localApkVersions(candidates: List<UpdateVersion>): Set<Int>

    suspend fun start(version: UpdateVersion)

    suspend fun query(): UpdateDownloadSnapshot

    suspend fun cancel()

    suspend fun saved(): UpdateVersion?

    suspend fun verify(version: UpdateVersion): File

    suspend fun exportApk(version: UpdateVersion): ExportResult

    suspend fun pruneDownloads(keepFileNames: Set<String>)

    /**
     * Not a suspend function, unlike every other member, so callers can invoke it outside a
     * coroutine.
     */
    fun install(file: File): InstallResult
}
