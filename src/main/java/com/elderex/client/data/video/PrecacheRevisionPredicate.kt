/*
 * Reports whether a cache revision differs from the value recorded in the shared long holder.
 */
package com.elderex.client.data.video

import kotlin.jvm.internal.Ref

internal suspend fun hasRevisionChanged(
    value: Long,
    observed: Ref.LongRef,
): Boolean = value != observed.element
