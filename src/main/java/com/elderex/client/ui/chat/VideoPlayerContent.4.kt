package com.elderex.client.ui.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.elderex.client.data.video.VideoNetworkSpeed
import com.elderex.client.data.video.VideoPrecacheState
import com.elderex.client.ui.localization.AppLanguage
import com.elderex.client.ui.localization.localized

@Composable
private fun CacheDetailsTitle(language: AppLanguage) {
    Text(localized(language, "缓存详情", "Cache details"))
}

@Composable
private fun PrecacheDetails(language: AppLanguage, precache: VideoPrecacheState) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(localized(language, "已缓存 / 总大小", "Cached / Total size"))
        Text("${cacheBytes(precache.bytes)} / ${cacheBytes(precache.size)}")
        Text(localized(language, "预览缓存 ${precache.percent}%", "Preview cache ${precache.percent}%"))
        if (precache.cleared) {
            Text(
                localized(
                    language,
                    "本次观看已停止预缓存；重新打开视频可恢复",
                    "Precaching stopped for this viewing; reopen to resume",
                ),
            )
        }
    }
}

@Composable
private fun CloseCacheDetailsButton(cacheDetails: MutableState<Boolean>, language: AppLanguage) {
    TextButton(onClick = { cacheDetails.value = false }) {
        Text(localized(language, "关闭", "Close"))
    }
}

fun videoNetworkSpeedLabel(speed: VideoNetworkSpeed, language: AppLanguage, compact: Boolean = false): String {
    // A null rate means no measurement yet, so a placeholder replaces the number. Zero and
    // negative rates both show as "0 KB/s".
    val value = when (val bytesPerSecond = speed.bytesPerSecond) {
        null -> localized(language, "测速中…", "Measuring…")
        else -> when {
            bytesPerSecond <= 0L -> "0 KB/s"
            // Units are decimal (1 KB = 1000 bytes), and Locale.ROOT keeps a dot as the decimal
            // separator on any device locale. For example, 1_500_000 bytes per second gives "1.5
            // MB/s".
            bytesPerSecond < 1_000_000L -> "${String.format(java.util.Locale.ROOT, "%.1f", bytesPerSecond / 1_000.0)} KB/s"
            else -> "${String.format(java.util.Locale.ROOT, "%.1f", bytesPerSecond / 1_000_000.0)} MB/s"
        }
    }
    // Compact mode returns only the rate, without the localized prefix.
    return if (compact) value else localized(language, "缓冲速度 $value", "Buffer speed $value")
}

/**
 * Thresholds are decimal: 1_234_567 gives "1.2 MB" and 2_500_000_000 gives "2.50 GB". Values under
 * 1000, negatives included, print raw in bytes.
 */
private fun cacheBytes(value: Long): String = when {
    value >= 1_000_000_000L -> "${String.format(java.util.Locale.ROOT, "%.2f", value / 1_000_000_000.0)} GB"
    value >= 1_000_000L -> "${String.format(java.util.Locale.ROOT, "%.1f", value / 1_000_000.0)} MB"
    value >= 1_000L -> "${String.format(java.util.Locale.ROOT, "%.1f", value / 1_000.0)} KB"
    else -> "$value B"
}

@Composable
private fun MediaButton(
    icon: ImageVector,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // The 48dp minimum keeps the touch target at least that large even when the caller's modifier
    // is smaller.
    IconButton(
        onClick = onClick,
        modifier = modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp),
        enabled = enabled,
    ) {
        val tint = if (enabled) Color.White else Color.White.copy(alpha = 0.38f)
        Icon(imageVector = icon, contentDescription = label, tint = tint, modifier = Modifier.size(28.dp))
    }
}
