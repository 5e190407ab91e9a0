/*
 * Each call writes its fixed uri into the shared previewUri state, overwriting any earlier value.
 */
package com.elderex.client.ui.chat

import androidx.compose.runtime.MutableState

internal class PreviewUriSetter(
    private val uri: String,
    private val previewUri: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        previewUri.value = uri
    }
}
