/*
 * Checks SqliteModelPreferenceCacheStore.update, which hands the stored cache for a scope, or
 * null, to a transform and stores what it returns, guarded by an owner check. One test reopens the
 * database under the same name, and the other shows that a check failing after the transform
 * discards its result.
 */
package com.elderex.client.data.sync

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.elderex.client.data.network.ModelPreferenceDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SqliteModelPreferenceCacheStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val scope = modelTuple("https://account.test", "acct-1")
    private val row = ModelPreferenceDto("a".repeat(64), "openai", "gpt", true, "high", "7", "5", "7")

    @Test
    fun cacheWrittenByOneStoreIsReadBackByANewOne() {
        val first = SqliteModelPreferenceCacheStore(context, "cache-test.db")
        // The owner check always passes, and the transform ignores the stored value.
        first.update(scope, { true }) { ModelPreferenceCache("gen-1", "7", "cursor", "lease", listOf(row)) }
        // Closed before a second store opens the same database name.
        first.close()

        var seen: ModelPreferenceCache? = null
        // A transform that records its input and returns it unchanged reads the cache without
        // altering it.
        SqliteModelPreferenceCacheStore(context, "cache-test.db").update(scope, { true }) { seen = it; it }
        assertEquals(listOf(row), seen?.rows)
        assertEquals("cursor", seen?.cursor)
    }

    @Test
    fun anOwnerChangeDuringTheTransformWritesNothing() {
        val store = SqliteModelPreferenceCacheStore(context, "cache-owner.db")
        var active = true
        val failed = runCatching {
            // The transform turns the owner check false before returning, so update must test it
            // after the transform; it then throws.
            store.update(scope, { active }) { active = false; ModelPreferenceCache("gen-1") }
        }.isFailure
        assertTrue(failed)
        // Seeded non-null, so a null afterwards can only come from the store.
        var seen: ModelPreferenceCache? = ModelPreferenceCache("placeholder")
        store.update(scope, { true }) { seen = it; it }
        assertNull(seen)
    }
}
