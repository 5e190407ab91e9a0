package com.elderex.client.ui.models

/**
 * An entry in the models list — either a section header or a model row.
 */
sealed interface ModelListItem {
    /** Section header. */
    data class Header(val title: String, val isCurrent: Boolean = false) : ModelListItem

    /** A row wrapping a [ModelRow]. */
    data class Row(val row: ModelRow) : ModelListItem
}
