package com.elderex.client.data.network

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

/** A string field of the event payload; null when absent, JSON null or not a primitive. */
fun str(event: ServerEvent, key: String): String? = (event.payload[key] as? JsonPrimitive)?.contentOrNull

/** A boolean field of the event payload; null when absent or not a boolean. */
fun bool(event: ServerEvent, key: String): Boolean? = (event.payload[key] as? JsonPrimitive)?.booleanOrNull
