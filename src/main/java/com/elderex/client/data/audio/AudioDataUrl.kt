package com.elderex.client.data.audio

import java.util.Base64

// Encode raw audio bytes as a `data:` URL.
internal fun audioDataUrl(bytes: ByteArray, mime: String): String =
    "data:$mime;base64,${Base64.getEncoder().encodeToString(bytes)}"
