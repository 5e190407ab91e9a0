/*
 * Checks that normalizeReauthenticationReason keeps a recognised code and maps an unknown code or
 * null to HR-AUTH-003.
 */
package com.elderex.client.data.auth

import org.junit.Assert.assertEquals
import org.junit.Test

class ReauthenticationReasonTest {
    @Test
    fun knownCodesStayAndOthersFallBackToTheDefault() {
        assertEquals("HR-BIND-004", normalizeReauthenticationReason("HR-BIND-004"))
        assertEquals("HR-AUTH-003", normalizeReauthenticationReason("HR-OTHER"))
        assertEquals("HR-AUTH-003", normalizeReauthenticationReason(null))
    }
}
