/*
 * Holds a region's offset, extent, optional list width and gap.
 */
package com.elderex.client.ui.workspace

data class WorkspaceRegion(
    val offset: Float,
    val extent: Float,
    val listWidth: Float?,
    val gap: Float = 0f,
)
