/*
 * Models a preview source: either a web URL or a local file.
 */
package com.elderex.client.domain

sealed interface PreviewTarget {
    data class Web(val url: String) : PreviewTarget
    data class File(val path: String, val isHtml: Boolean) : PreviewTarget {
        /**
         * A trailing slash leaves a blank tail, so the full path is used instead.
         */
        val name: String get() = path.substringAfterLast('/').ifBlank { path }
    }
}
