/*
 * Tests prepareAttachment against a content provider that Robolectric registers and that serves
 * files written under the cache dir. The provider reports the MIME type from the uri's type
 * parameter, and it reports name and size unless meta=none. The png comes back held in memory
 * under the provider's name. The pdf has no metadata, so it is copied into the cache dir under the
 * caller's fallback name. Oversized content raises AttachmentTooLargeException in both cases: when
 * the size is reported and refused up front, and when it is only found while copying.
 */
package com.elderex.client.ui.chat

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.RandomAccessFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrepareAttachmentTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** Serves files of the cache dir by path segment; a "noname" path reports no display name or size. */
    class FilesProvider : ContentProvider() {
        override fun onCreate() = true
        // Maps a uri to cacheDir/provided/<last path segment>, the same place provide() writes, so
        // the query string never reaches the file name.
        private fun file(uri: Uri) = File(context!!.cacheDir, "provided/${uri.lastPathSegment}")
        // With no type parameter the provider reports a null type.
        override fun getType(uri: Uri) = uri.getQueryParameter("type")
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        // The cursor always has the two OpenableColumns, so a caller that reads by column name
        // finds them even when no row follows.
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                // meta=none leaves the cursor empty, so neither a display name nor a size reaches
                // the caller.
                if (uri.getQueryParameter("meta") != "none") addRow(arrayOf<Any?>(uri.lastPathSegment, file(uri).length()))
            }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /**
     * Registers the provider under authority test.files on each call. It then writes either the
     * given bytes or a file sized by setLength, which lets a just-over-limit file be made without
     * building a large array.
     */
    private fun provide(name: String, bytes: ByteArray? = null, size: Long = 0L): File {
        Robolectric.setupContentProvider(FilesProvider::class.java, "test.files")
        val file = File(context.cacheDir, "provided/$name").apply { parentFile!!.mkdirs() }
        if (bytes != null) file.writeBytes(bytes) else RandomAccessFile(file, "rw").use { it.setLength(size) }
        return file
    }

    private fun uri(name: String, query: String) = Uri.parse("content://test.files/$name?$query")

    @Test
    fun sharedImageIsHeldAsBytesAndAFileIsStagedUnderTheCacheDir() {
        val image = byteArrayOf(1, 2, 3)
        provide("photo.png", image)
        // shared-image.jpg is only a fallback; the provider reported photo.png, and that name
        // wins.
        val prepared = prepareAttachment(context, uri("photo.png", "type=image/png"), "shared-image.jpg")
        assertEquals("photo.png", prepared.name)
        assertEquals("image/png", prepared.mimeType)
        assertArrayEquals(image, prepared.bytes)
        // Content held as bytes leaves stagedFile null.
        assertNull(prepared.stagedFile)

        // 200_000 bytes of a repeating 0..255 pattern, since toByte wraps; a copy that lost or
        // shifted bytes would fail the array comparison.
        val doc = ByteArray(200_000) { it.toByte() }
        provide("report.pdf", doc)
        // meta=none hides the name and size, so the fallback name is used and the size is unknown
        // before reading.
        val staged = prepareAttachment(context, uri("report.pdf", "type=application/pdf&meta=none"), "shared-file")
        assertEquals("shared-file", staged.name)
        assertEquals("application/pdf", staged.mimeType)
        // A staged attachment carries an empty byte array; its content lives only in stagedFile.
        assertEquals(0, staged.bytes.size)
        assertTrue(staged.stagedFile!!.path.startsWith(context.cacheDir.path))
        assertArrayEquals(doc, staged.stagedFile!!.readBytes())
    }

    @Test
    fun oversizedContentThrowsAndLeavesNoStagedCopy() {
        // One byte over MAX_ATTACHMENT_BYTES, which is enough to trip both the reported-size check
        // and the while-copying check.
        provide("big.bin", size = MAX_ATTACHMENT_BYTES + 1)
        // Reported size: refused before reading.
        assertTrue(runCatching { prepareAttachment(context, uri("big.bin", "type=application/zip"), "f") }
            .exceptionOrNull() is AttachmentTooLargeException)
        // No reported size: refused while reading, and the partial copy is removed.
        assertTrue(runCatching { prepareAttachment(context, uri("big.bin", "meta=none"), "f") }
            .exceptionOrNull() is AttachmentTooLargeException)
        // orEmpty covers the case where shared-attachments was never created, because listFiles
        // returns null then.
        assertTrue(File(context.cacheDir, "shared-attachments").listFiles().orEmpty().isEmpty())
        // Removes the large provided file this test wrote.
        File(context.cacheDir, "provided/big.bin").delete()
    }
}
