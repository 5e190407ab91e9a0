/*
 * Three cache sizes, each with a byte limit and a lower trim target; unknown values fall back to
 * DEFAULT.
 */
package com.elderex.client.data.video

enum class VideoCacheCapacity(val gib: Int, val bytes: Long, val trimTo: Long) {
    SMALL(1, 1L * GIB, (1L * GIB * 4) / 5),
    DEFAULT(3, 3L * GIB, 2L * GIB + GIB / 2),
    LARGE(5, 5L * GIB, 4L * GIB);

    companion object {
        fun from(value: Int) = entries.firstOrNull { it.gib == value } ?: DEFAULT
    }
}
