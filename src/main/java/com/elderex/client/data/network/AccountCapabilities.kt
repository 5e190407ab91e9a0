/*
 * Runs a prepared request and throws accountError with the status and body on failure; otherwise
 * it decodes the body as capabilities JSON.
 */
package com.elderex.client.data.network

import okhttp3.Request

internal suspend fun AccountApi.capabilities(request: Request): AccountCapabilitiesDto = call(request).execute().use { response -> val body = response.body!!.string(); if (!response.isSuccessful) throw accountError(response.code, body); json.decodeFromString(AccountCapabilitiesDto.serializer(), body) }
