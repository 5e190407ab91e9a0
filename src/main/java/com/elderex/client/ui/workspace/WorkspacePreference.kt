/*
 * Holds a mode and list width, both defaulted; normalized repairs the width.
 */
package com.elderex.client.ui.workspace

data class WorkspacePreference(
    val mode: WorkspaceMode = WorkspaceMode.AUTO,
    val listWidth: Float = 300f,
) {
    /**
     * NaN or infinite widths become 300; others clamp to 240..480, so 600 becomes 480.
     */
    fun normalized(): WorkspacePreference =
        copy(listWidth = listWidth.takeIf(Float::isFinite)?.coerceIn(240f, 480f) ?: 300f)
}
