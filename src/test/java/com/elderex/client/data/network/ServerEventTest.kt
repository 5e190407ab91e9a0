/*
 * Checks how ServerEvent.from reads a gateway event object: which session id field wins, what
 * type, session and payload default to when missing, and when payloadIsObject is false. In the
 * cases shown here, the flag is false only for a gateway.ready event whose payload is not an
 * object.
 */
package com.elderex.client.data.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ServerEventTest {
    private fun event(raw: String) = ServerEvent.from(Json.parseToJsonElement(raw).jsonObject)

    @Test
    fun storedSessionIdOutranksPlainOnesAndBlankFallsThrough() {
        // A blank stored_session_id is skipped, and storedSessionId inside the payload outranks
        // the top-level session_id.
        val e = event("""{"type":"message.complete","session_id":"plain","payload":{"stored_session_id":" ","storedSessionId":"stored"}}""")
        assertEquals("message.complete", e.type)
        assertEquals("stored", e.sessionId)
    }

    @Test
    fun missingTypeAndPayloadGiveDefaults() {
        // An array payload is replaced by an empty object, and the flag still reads true because
        // the type is not gateway.ready.
        val e = event("""{"payload":[1]}""")
        assertEquals("unknown", e.type)
        assertNull(e.sessionId)
        assertTrue(e.payload.isEmpty())
        assertTrue(e.payloadIsObject)
    }

    @Test
    fun gatewayReadyWithoutObjectPayloadIsFlagged() {
        // A string payload on gateway.ready sets the flag false; an empty object keeps it true.
        assertFalse(event("""{"type":"gateway.ready","payload":"x"}""").payloadIsObject)
        assertTrue(event("""{"type":"gateway.ready","payload":{}}""").payloadIsObject)
    }
}
