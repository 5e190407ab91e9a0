package com.elderex.client.ui.chat

import com.elderex.client.data.error.AppError

/** 草稿模型读取状态。 */
data class DraftModelReadState(
    val loading: Boolean = true,
    val error: AppError? = null,
)
