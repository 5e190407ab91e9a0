package com.elderex.client.domain

/** One entry of the todo list a tool result carries (ToolPayloadMeta.todos). */
data class TodoItem(
    val content: String,
    val status: String,
)
