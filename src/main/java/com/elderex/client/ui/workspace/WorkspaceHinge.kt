/*
 * Holds a start and end position plus an orientation that defaults to vertical.
 */
package com.elderex.client.ui.workspace

data class WorkspaceHinge(val start: Float, val end: Float, val vertical: Boolean = true)
