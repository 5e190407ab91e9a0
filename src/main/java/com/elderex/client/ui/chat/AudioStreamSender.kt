/*
 * Streams the replay's stored audio file over the WebSocket in 6,400-byte reads, always sending
 * the previously read chunk so the newest one stays in held, numbered from the shared sequence
 * counter.
 */
package com.elderex.client.ui.chat

import java.io.FileInputStream

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import okhttp3.WebSocket

internal class AudioStreamSender(
    private val session: DoubaoVoiceSession,
    private val held: Ref.ObjectRef<ByteArray?>,
    private val socket: WebSocket,
    private val sequence: Ref.IntRef,
) {
    suspend fun run() {
        FileInputStream(session.store.audio(session.replay.id)).use { input ->
            val buffer = ByteArray(6_400)
            val sent = Ref.LongRef()
            while (true) {
                val read = input.read(buffer).takeIf { it >= 0 } ?: break
                // Sends the held chunk, not the one just read; a refused send throws, and each
                // successful send reports progress, then waits 200 ms.
                held.element?.let { previous ->
                    val seq = sequence.element++
                    check(socket.send(DoubaoSpeechProtocol.audio(seq, previous, false))); sent.element += previous.size
                    // 仅在成功写入 WebSocket 后上报已发送的音频进度。
                    withContext(Dispatchers.Main) { ProgressEventSender(session, sent).run() }
                    delay(200)
                }
                // Copies only the bytes read; after end of file the last chunk remains here,
                // unsent by this loop.
                held.element = buffer.copyOf(read)
                check(!session.degraded.get()) { "voice disconnected" }
            }
        }
    }
}
