/*
 * Bytes in one gibibyte, 1024 cubed, used for cache sizes.
 */
package com.elderex.client.data.video

const val GIB = 1024L * 1024L * 1024L
