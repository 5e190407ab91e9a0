package com.elderex.client.data.video

/**
 * 网络速度测量结果。
 *
 * @param bytesPerSecond 当前下载速度（字节/秒）。null 表示测量开始不足 1 秒且尚未收到数据。
 */
data class VideoNetworkSpeed(
    val bytesPerSecond: Long? = null,
)
