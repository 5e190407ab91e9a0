/*
 * Downloads avatar bytes for a numeric revision using a bearer token, and rejects error, empty or
 * oversized responses. Every size fault raises the same 502 HR-SYNC-009 exception.
 */
package com.elderex.client.data.network

import java.io.ByteArrayOutputStream
import okhttp3.Request

internal suspend fun AccountApi.accountProfileAvatar(revision: String, baseUrl: String, bearer: String): ByteArray {
    // The revision must be 1 to 20 digits before it is put into the query string.
    require(revision.matches(Regex("[0-9]{1,20}")))
    val request = Request.Builder().url(url(baseUrl, "/v2/account-data/avatar?rev=$revision")).header("Authorization", "Bearer $bearer").get().build()
    return call(request).execute().use { response ->
        if (!response.isSuccessful) throw accountError(response.code, response.peekBody(32_768).string())
        // Avatar downloads are capped at 4 MiB and must not be empty.
        val maxBytes = 4_194_304
        // A declared length fails fast here, while an unknown length (-1) passes and is caught
        // during streaming.
        if (response.body!!.contentLength() > maxBytes) throw AccountApiException(502, "HR-SYNC-009", false, "none")
        // The size is checked before each write, so no more than 4 MiB is ever buffered.
        val output=response.body!!.byteStream().use { input -> val out=ByteArrayOutputStream(); val buffer=ByteArray(8_192); while(true){val read=input.read(buffer); if(read<0)break; if(out.size()+read>maxBytes) throw AccountApiException(502,"HR-SYNC-009",false,"none"); out.write(buffer,0,read)}; out.toByteArray() }
        if (output.isEmpty() || output.size > maxBytes) throw AccountApiException(502, "HR-SYNC-009", false, "none")
        output
    }
}
