// Gateway stand-in, app updates: the update index and the APKs published to it, served with ranges the way
// the app's UpdateRepository and UpdateDownloadEngine read them.
package com.elderex.client.stubs

import java.security.MessageDigest
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Stands in for the update server, under `/updates/` of the gateway stand-in. Nothing is listed until an
 * APK is published (`PUT /updates/{fileName}?versionCode=&versionName=` with the file as body); the index
 * then lists every published build, and each APK is served whole or by `Range`, with `If-Range` on its etag.
 * The caller holds the gateway's lock.
 */
internal class UpdateSource {
    private class Build(val versionCode: Int, val versionName: String, val bytes: ByteArray) {
        val etag = "\"" + MessageDigest.getInstance("SHA-256").digest(bytes).take(8).joinToString("") { "%02x".format(it) } + "\""
    }

    private val builds = LinkedHashMap<String, Build>()

    fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val name = url.encodedPath.removePrefix("/updates/")
        return when {
            name == "index.json" -> StandInServer.json(buildJsonObject {
                put("versions", buildJsonArray {
                    builds.forEach { (fileName, build) ->
                        add(buildJsonObject {
                            put("versionCode", build.versionCode); put("versionName", build.versionName)
                            put("downloadUrl", url.resolve(fileName).toString()); put("sizeBytes", build.bytes.size)
                            put("fileName", fileName)
                        })
                    }
                })
            })
            request.method == "PUT" -> {
                val code = url.queryParameter("versionCode")?.toIntOrNull()
                val versionName = url.queryParameter("versionName")
                if (name.isBlank() || '/' in name || code == null || versionName == null) {
                    return StandInServer.error(400, GatewayStandIn.BAD_REQUEST)
                }
                builds[name] = Build(code, versionName, request.body.readByteArray())
                StandInServer.json(buildJsonObject { put("fileName", name); put("size", builds.getValue(name).bytes.size) })
            }
            else -> apk(builds[name] ?: return StandInServer.error(404, GatewayStandIn.NOT_FOUND), request)
        }
    }

    /** HEAD gives the size and etag; a `Range` gives 206 with that slice unless `If-Range` names another etag. */
    private fun apk(build: Build, request: RecordedRequest): MockResponse {
        val size = build.bytes.size
        val answer = MockResponse().setHeader("Content-Type", APK_TYPE).setHeader("ETag", build.etag)
        if (request.method == "HEAD") return answer.setBody("").setHeader("Content-Length", size)
        val range = request.getHeader("Range")?.takeIf { request.getHeader("If-Range").let { it == null || it == build.etag } }
            ?: return answer.setBody(Buffer().write(build.bytes))
        val match = Regex("bytes=(\\d+)-(\\d*)").matchEntire(range)
        val start = match?.groupValues?.get(1)?.toLongOrNull()
        val end = minOf(match?.groupValues?.get(2)?.toLongOrNull() ?: (size - 1L), size - 1L)
        if (start == null || start > end) {
            return StandInServer.error(416, GatewayStandIn.BAD_RANGE).setHeader("Content-Range", "bytes */$size")
        }
        return answer.setResponseCode(206).setHeader("Content-Range", "bytes $start-$end/$size")
            .setBody(Buffer().write(build.bytes, start.toInt(), (end - start + 1).toInt()))
    }

    private companion object {
        const val APK_TYPE = "application/vnd.android.package-archive"
    }
}
