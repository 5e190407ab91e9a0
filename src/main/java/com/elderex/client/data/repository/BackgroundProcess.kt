package com.elderex.client.data.repository

/** A background process with its command, running state, exit code and output tail. */
data class BackgroundProcess(
    val id: String,
    val command: String,
    val running: Boolean,
    val exitCode: Int? = null,
    val outputTail: String = "",
)
