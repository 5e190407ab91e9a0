/*
 * Precache progress snapshot. percent is clamped to 0–100 and is 0 when size is 0; for example, 50
 * of 200 bytes gives 25.
 */
package com.elderex.client.data.video

import com.elderex.client.data.error.AppError

data class VideoPrecacheState(
    val bytes: Long = 0,
    val size: Long = 0,
    val cleared: Boolean = false,
    val error: AppError? = null
) {
    val percent: Int get() = (if (size > 0) (bytes * 100 / size).coerceIn(0, 100) else 0).toInt()
}
