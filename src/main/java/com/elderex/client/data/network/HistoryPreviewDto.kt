package com.elderex.client.data.network

import kotlinx.serialization.Serializable

/**
 * The preview marker of a history turn (`hr_preview`). The client renders previews from the
 * directives in the text, so none of its keys are read; it only has to decode.
 */
@Serializable
class HistoryPreviewDto
