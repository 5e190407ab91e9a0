/*
 * Holds a private two-argument integer maximum as a reference to maxOf.
 */
package com.elderex.client.data.progress

private val processPollingMax2: (Int, Int) -> Int = ::maxOf
