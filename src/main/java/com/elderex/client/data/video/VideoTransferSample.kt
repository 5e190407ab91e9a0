package com.elderex.client.data.video

/**
 * 누적 수신 바이트를 샘플링해, 첫 샘플 이후 64 KiB 이상 수신했고
 * 평균 속도가 1 MiB/s 이상일 때만 조기 refill을 허용한다.
 * 단조 증가하는 nanoTime만 사용한다.
 */
class VideoTransferSample(
    private val nanoTime: () -> Long = System::nanoTime,
) {
    private var firstAt: Long? = null
    private var firstBytes = 0L
    private var lastAt = 0L
    private var lastBytes = 0L

    fun received(total: Long) {
        val now = nanoTime()
        // The first call fixes the baseline, so bytes counted before it never count toward the 64
        // KiB sample.
        if (firstAt == null) { firstAt = now; firstBytes = total }
        lastAt = now
        lastBytes = total
    }

    fun permitsEarlyRefill(): Boolean {
        val start = firstAt ?: return false
        // With only one sample, elapsed is zero, so early refill is refused.
        val elapsed = lastAt - start
        val sampled = lastBytes - firstBytes
        // 최소 64 KiB 샘플, 1 MiB/s 이상
        return sampled >= 65_536L &&
            elapsed > 0 &&
            sampled * 1_000_000_000L / elapsed >= 1_048_576L
    }
}
