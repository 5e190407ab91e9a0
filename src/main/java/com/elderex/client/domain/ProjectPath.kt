/*
 * Strips trailing slashes or backslashes from a project path; null or blank input yields null.
 */
package com.elderex.client.domain

/**
 * A root such as "/" trims to empty, so its first character is kept.
 */
fun normalizeProjectPath(path: String?): String? = path
    ?.takeIf { it.isNotBlank() }
    ?.trimEnd('/', '\\')
    ?.ifEmpty { path.take(1) }
