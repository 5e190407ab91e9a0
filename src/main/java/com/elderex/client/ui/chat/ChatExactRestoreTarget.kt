/*
 * Pairs an index with an offset as one immutable value.
 */
package com.elderex.client.ui.chat

data class ChatExactRestoreTarget(
    val index: Int,
    val offset: Int,
)
