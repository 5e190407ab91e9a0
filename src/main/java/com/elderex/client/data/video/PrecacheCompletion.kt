/*
 * Reads blocks for a precache session, using the count held in the mutable int holder and the
 * session's generation.
 */
package com.elderex.client.data.video

import kotlin.jvm.internal.Ref

internal suspend fun ArtifactRangeRepository.readCompletedBlocks(
    source: ArtifactRangeRepository.Source,
    at: Long,
    requested: Ref.IntRef,
    session: VideoPrecacheSession,
) {
    readBlocks(source, at, requested.element, session.generation)
}
