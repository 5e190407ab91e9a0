package com.elderex.client.data.repository

import android.content.Context

/** Remembers which bot-send notices were already shown. */
class BotSendNoticeStore(
    private val context: Context,
)
