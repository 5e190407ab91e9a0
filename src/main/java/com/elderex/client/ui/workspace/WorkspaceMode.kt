/*
 * Lists the two workspace modes; a preference starts in AUTO.
 */
package com.elderex.client.ui.workspace

enum class WorkspaceMode { AUTO, SINGLE }
