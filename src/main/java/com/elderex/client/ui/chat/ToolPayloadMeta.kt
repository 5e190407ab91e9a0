package com.elderex.client.ui.chat

import com.elderex.client.domain.TodoItem

internal data class ToolPayloadMeta(
    val command: String?,
    val exitCode: Int?,
    val durationMs: Long?,
    val outputBody: String?,
    // 工具结果携带的 todos 列表
    val todos: List<TodoItem> = emptyList(),
)
