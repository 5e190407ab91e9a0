/*
 * Suspends until the cache revision flow emits a value other than the observed one, then returns
 * that value.
 */
package com.elderex.client.data.video

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.first

internal suspend fun ArtifactRangeRepository.firstRevisionChange(observed: Ref.LongRef): Long =
    cache.revision.first { hasRevisionChanged(it, observed) }
