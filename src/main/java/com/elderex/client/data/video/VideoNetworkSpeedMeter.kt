/*
 * Estimates download speed from cumulative byte counts that each Request reports, summed into 100
 * ms buckets that cover the last two seconds. Requests, snapshot and reset share the buckets, the
 * start time and the received flag under the meter's lock. reset bumps the generation, so counts
 * from Requests made earlier are ignored.
 */
package com.elderex.client.data.video

/**
 * 网络下载速度测量器。
 *
 * 原理：将下载字节数按 100ms 分桶累计，保留最近 2 秒的桶，
 * 总字节数除以窗口长度（1-2 秒）得到实时速度。
 *
 * 使用流程：每次网络请求开始时调用 [request] 获取 [Request]，
 * 在收到数据块时调用 [Request.received] 累积字节数，
 * 通过 [snapshot] 读取当前的 [VideoNetworkSpeed]。
 *
 * 线程安全：[request]、[snapshot]、[reset] 均为 @Synchronized。
 */
class VideoNetworkSpeedMeter(
    private val millis: () -> Long = { System.nanoTime() / 1_000_000 },
) {
    /** 一次网络事务的字节累积器。调用方通过 [received] 逐块累加。 */
    inner class Request internal constructor(
        private val epoch: Long,
    ) : AutoCloseable {
        private var closed = false
        private var previous = 0L

        /** 记录累计接收字节数。total 为从请求开始到当前的总字节数。 */
        fun received(total: Long) {
            synchronized(this@VideoNetworkSpeedMeter) {
                // total is cumulative, so received(500) then received(1200) adds 700. Repeated or
                // smaller totals add nothing.
                if (closed || epoch != generation || total <= previous) return
                val bytes = total - previous
                previous = total
                val now = millis()
                prune(now)
                // Rounds down to the 100 ms slot, for example 12,345 becomes 12,300.
                val bucket = now / 100 * 100
                if (buckets.lastOrNull()?.at == bucket) buckets.last().bytes += bytes
                else buckets.addLast(Bucket(bucket, bytes))
                received = true
            }
        }

        override fun close() = synchronized(this@VideoNetworkSpeedMeter) {
            closed = true
        }
    }

    private data class Bucket(val at: Long, var bytes: Long)

    private val buckets = ArrayDeque<Bucket>()
    /** 每次 reset 递增，防止旧请求的字节累加到新代数中。 */
    private var generation = 0L
    private var started = millis()
    private var received = false

    /** 创建一个新请求。每次下载事务应获取独立的 Request 实例。 */
    @Synchronized
    fun request() = Request(generation)

    /** 读取当前测量快照。窗口不足 1 秒且从未有字节到达时速度为 null。 */
    @Synchronized
    fun snapshot(): VideoNetworkSpeed {
        val now = millis()
        prune(now)
        // At 500 ms after start the window is 1,000, and at 5,000 ms it is 2,000. With 3,000 bytes
        // at 1,500 ms the speed is 3,000 * 1,000 / 1,500 = 2,000 bytes per second.
        val window = (now - started).coerceIn(1_000, 2_000)
        // Speed is null only before the first second and before any bytes arrive.
        if (!received && now - started < 1_000) return VideoNetworkSpeed()
        return VideoNetworkSpeed(buckets.sumOf { it.bytes } * 1_000 / window)
    }

    /** 重置测量器状态。递增 generation 使旧 Request 失效。 */
    @Synchronized
    fun reset() {
        generation++
        buckets.clear()
        received = false
        started = millis()
    }

    /** 移除超过 2 秒的采样桶。 */
    private fun prune(now: Long) {
        // Buckets are added in time order, so pruning from the front is enough. A bucket exactly
        // 2,000 ms old is dropped.
        while (buckets.firstOrNull()?.let { now - it.at >= 2_000 } == true) buckets.removeFirst()
    }
}
