/*
 * Sorts files newest first by comparing b's modification time against a's.
 */
package com.elderex.client.data.repository

import java.io.File

internal class LastModifiedDescending : Comparator<File> {
  override fun compare(a: File, b: File): Int = compareValues(b.lastModified(), a.lastModified())
}
