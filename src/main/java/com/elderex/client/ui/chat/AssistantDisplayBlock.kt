/*
 * Assistant chat output split into blocks: plain prose text or a preview directive.
 */
package com.elderex.client.ui.chat

import com.elderex.client.domain.PreviewDirective

interface AssistantDisplayBlock {
    data class Prose(val content: String) : AssistantDisplayBlock
    data class Preview(val directive: PreviewDirective) : AssistantDisplayBlock
}
