package com.elderex.client.ui.chat

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.elderex.client.data.network.HermesGatewayClient
import com.elderex.client.data.voice.VoiceRecording
import com.elderex.client.data.voice.VoiceRecordingStore
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * One recognition of [replay]'s audio by the streaming speech service, its events posted on the main thread to
 * [onEvent]. [live]: the microphone's audio is written to [replay] in [store] while it is sent, so a recording whose
 * recognition fails is kept and can be sent again; otherwise the kept audio is replayed at the pace it was recorded.
 * The service's address and headers come from the gateway ([gateway]'s `voice.asr`), which keeps them as its
 * settings, so the app holds no speech credentials.
 */
internal class DoubaoVoiceSession(
    internal val store: VoiceRecordingStore,
    internal val replay: VoiceRecording,
    private val live: Boolean,
    private val gateway: HermesGatewayClient,
    internal val onEvent: (VoiceEvent) -> Unit,
) {
    internal val cancelled = AtomicBoolean()
    /** Recognition stopped (the socket or the service failed); a live recording still goes on into the store. */
    internal val degraded = AtomicBoolean()
    internal val limited = AtomicBoolean()
    @Volatile internal var latestText = ""
    @Volatile private var failure: VoiceFailure? = null
    @Volatile private var socket: WebSocket? = null
    private val released = CompletableDeferred<Unit>()
    private val opened = CompletableDeferred<Unit>()
    private val finalText = CompletableDeferred<String>()

    private class Stop(val reason: VoiceFailure) : Exception(reason.name)

    init {
        // A kept recording that ran into the limit is recognised as limited again: its words go to the draft.
        if (!live) limited.set(replay.limited)
    }

    /** The finger lifted: the recording ends and what was said is recognised to the end. */
    fun release() {
        released.complete(Unit)
    }

    /** Slid to cancel: no further events, and the live recording is removed. */
    fun cancel() {
        cancelled.set(true)
        released.complete(Unit)
        socket?.cancel()
    }

    suspend fun run(): Unit = withContext(Dispatchers.IO) {
        val held = Ref.ObjectRef<ByteArray?>()
        // Sequence 1 is the opening frame.
        val sequence = Ref.IntRef().apply { element = 2 }
        try {
            val ws = if (live) {
                post(VoiceEvent.Started)
                record(held, sequence)
            } else {
                connect().also {
                    post(VoiceEvent.Started)
                    AudioStreamSender(this@DoubaoVoiceSession, held, it, sequence).run()
                }
            }
            if (cancelled.get()) return@withContext
            if (ws == null || degraded.get()) throw Stop(failure ?: VoiceFailure.DISCONNECTED)
            check(ws.send(DoubaoSpeechProtocol.audio(sequence.element, held.element ?: ByteArray(0), true)))
            val text = withTimeoutOrNull(FINAL_TIMEOUT_MS) { finalText.await() } ?: throw Stop(VoiceFailure.FINAL_TIMEOUT)
            withContext(Dispatchers.Main) { FinalEventSender(this@DoubaoVoiceSession, text).run() }
        } catch (stop: Stop) {
            fail(stop.reason)
        } catch (storage: RecordingStorageFailure) {
            fail(VoiceFailure.STORAGE)
        } catch (read: IOException) {
            fail(VoiceFailure.STORAGE)
        } catch (refused: IllegalStateException) {
            // A frame the socket refused, or the replay stopped on a degraded session.
            fail(failure ?: VoiceFailure.DISCONNECTED)
        } finally {
            socket?.close(1000, null)
        }
    }

    private suspend fun fail(reason: VoiceFailure) = withContext(Dispatchers.Main) { FailedEventSender(this@DoubaoVoiceSession, reason).run() }

    private suspend fun post(event: VoiceEvent) = withContext(Dispatchers.Main) { if (!cancelled.get()) onEvent(event) }

    private suspend fun degrade(reason: VoiceFailure) {
        if (failure == null) failure = reason
        if (!degraded.getAndSet(true) && live) post(VoiceEvent.Degraded(reason))
    }

    private suspend fun connect(): WebSocket {
        // An address the gateway can't give, or one that is no URL, leaves the service out of reach.
        val request = try {
            val endpoint = gateway.call("voice.asr") as JsonObject
            Request.Builder().url((endpoint["url"] as JsonPrimitive).content).apply {
                (endpoint["headers"] as? JsonObject)?.forEach { (name, value) -> header(name, (value as JsonPrimitive).content) }
            }.build()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw Stop(VoiceFailure.CONNECTION)
        }
        val ws = http.newWebSocket(request, Listener())
        socket = ws
        withTimeoutOrNull(CONNECT_TIMEOUT_MS) { opened.await() } ?: run {
            ws.cancel()
            throw Stop(VoiceFailure.TIMEOUT)
        }
        if (!ws.send(DoubaoSpeechProtocol.start())) throw Stop(VoiceFailure.CONNECTION)
        return ws
    }

    /**
     * Records from the microphone until [release] (or the five-minute limit, or [cancel]), writing each 200 ms chunk
     * to the store, while the service is reached; the last chunk stays in [held] for the closing frame. Answers the
     * socket, or null when the service could not be had: the recording is kept all the same, to be sent again.
     */
    private suspend fun record(held: Ref.ObjectRef<ByteArray?>, sequence: Ref.IntRef): WebSocket? = coroutineScope {
        val connecting = async {
            try {
                connect()
            } catch (stop: Stop) {
                degrade(stop.reason)
                null
            }
        }
        // Chunks wait here until the service is reached; then all but the newest go, the newest waiting for the next.
        val queue = ArrayDeque<ByteArray>()
        suspend fun flush() {
            val ws = if (connecting.isCompleted) connecting.await() else null
            if (degraded.get()) queue.clear()
            else if (ws != null) while (queue.size > 1) {
                if (!ws.send(DoubaoSpeechProtocol.audio(sequence.element++, queue.removeFirst(), false))) degrade(VoiceFailure.DISCONNECTED)
            }
        }
        val limit = {
            limited.set(true)
            released.complete(Unit)
            launch(Dispatchers.Main) { if (!cancelled.get()) onEvent(VoiceEvent.LimitReached) }
            Unit
        }
        val deadline = VoiceRecordingDeadline(this, onLimit = limit)
        val recorder = try {
            AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, maxOf(2 * CHUNK, AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)))
        } catch (e: Exception) {
            connecting.cancel()
            seal(false)
            throw Stop(VoiceFailure.MICROPHONE)
        }
        var complete = false
        try {
            if (recorder.state != AudioRecord.STATE_INITIALIZED) throw Stop(VoiceFailure.MICROPHONE)
            recorder.startRecording()
            val buffer = ByteArray(CHUNK)
            var recorded = 0L
            while (!released.isCompleted) {
                // A chat left mid-recording cancels this: the blocking reads never suspend to notice it.
                ensureActive()
                val read = recorder.read(buffer, 0, CHUNK)
                if (read < 0) throw Stop(VoiceFailure.MICROPHONE)
                // The store holds five minutes at most; the deadline may come a little after its bytes.
                if (recorded + read > VoiceRecordingStore.MAX_BYTES) limit() else if (read > 0) {
                    val pcm = buffer.copyOf(read)
                    try {
                        store.append(replay.id, pcm)
                    } catch (e: Exception) {
                        throw RecordingStorageFailure(e)
                    }
                    deadline.audioReceived()
                    recorded += read
                    queue.addLast(pcm)
                    flush()
                    // Posted without waiting: the microphone's buffer must not wait on the main thread.
                    onEventOnMain(VoiceEvent.Progress(recorded / 32L, recorded / 32L))
                }
            }
            complete = true
        } finally {
            deadline.stop()
            runCatching { recorder.stop() }
            recorder.release()
            seal(complete)
        }
        if (cancelled.get()) connecting.cancel()
        val ws = if (cancelled.get()) null else connecting.await()
        flush()
        held.element = queue.lastOrNull()
        ws
    }

    /** A cancelled recording goes; any other is kept, complete when the microphone ran to the release. */
    private fun seal(complete: Boolean) {
        runCatching {
            if (cancelled.get()) store.remove(replay.id) else store.seal(replay.id, complete, limited.get())
        }
    }

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            opened.complete(Unit)
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            val answer = runCatching { DoubaoSpeechProtocol.parse(bytes) }.getOrElse { DoubaoSpeechProtocol.Answer(null, true, "unreadable") }
            if (answer.error != null) {
                broken(VoiceFailure.RECOGNITION)
                return
            }
            answer.text?.let { latestText = it }
            if (answer.last) finalText.complete(latestText)
            else if (answer.text != null && !cancelled.get()) onEventOnMain(VoiceEvent.Partial(answer.text))
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            // Before the socket opened, connect reports it; after, recognition broke off.
            if (!opened.completeExceptionally(Stop(VoiceFailure.CONNECTION))) broken(VoiceFailure.DISCONNECTED)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
            if (!finalText.isCompleted) broken(VoiceFailure.DISCONNECTED)
        }

        private fun broken(reason: VoiceFailure) {
            if (finalText.isCompleted) return
            if (failure == null) failure = reason
            finalText.completeExceptionally(Stop(failure!!))
            if (!degraded.getAndSet(true) && live) onEventOnMain(VoiceEvent.Degraded(reason))
        }
    }

    private fun onEventOnMain(event: VoiceEvent) {
        mainHandler.post { if (!cancelled.get()) onEvent(event) }
    }

    companion object {
        /** 16 kHz mono s16le: 32,000 bytes a second, 6,400 per 200 ms chunk. */
        const val RATE = 16_000
        const val CHUNK = 6_400
        const val CONNECT_TIMEOUT_MS = 10_000L
        const val FINAL_TIMEOUT_MS = 15_000L
        private val http = OkHttpClient()
        private val mainHandler by lazy { android.os.Handler(android.os.Looper.getMainLooper()) }
    }
}
