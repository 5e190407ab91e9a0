/*
 * Checks parsePairingPayload: a version-1 payload with an https URL decodes to a PairingPayload
 * with unknown keys dropped. Any other version, an ftp scheme, a non-numeric "v" or non-JSON text
 * yields null instead of throwing.
 */
package com.elderex.client.ui.setup

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PairingPayloadTest {
    @Test
    fun decodesVersionOnePayloadWithExtraFields() {
        val p = parsePairingPayload("""{"v":1,"url":"https://gw.example","token":"t","extra":true}""")
        assertEquals(PairingPayload(v = 1, url = "https://gw.example", token = "t"), p)
    }

    @Test
    fun rejectsOtherVersionsSchemesAndMalformedInput() {
        assertNull(parsePairingPayload("""{"v":2,"url":"https://gw.example"}"""))
        assertNull(parsePairingPayload("""{"v":1,"url":"ftp://gw.example"}"""))
        assertNull(parsePairingPayload("""{"v":"one"}"""))
        assertNull(parsePairingPayload("not json"))
    }
}
