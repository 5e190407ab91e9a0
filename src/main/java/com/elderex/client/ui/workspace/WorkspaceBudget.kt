/*
 * Holds a split flag, a list width and the bounds that clamp pins widths between, throwing if
 * minimum exceeds maximum.
 */
package com.elderex.client.ui.workspace

data class WorkspaceBudget(
    val split: Boolean,
    val minimum: Float,
    val maximum: Float,
    val listWidth: Float,
) {
    fun clamp(width: Float): Float = width.coerceIn(minimum, maximum)
}
