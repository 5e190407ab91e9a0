/*
 * Persists one ModelPreferenceCache per scope as a JSON payload in a single SQLite table keyed by
 * scope, with every access serialized on one lock. update reads the row, passes it to the caller's
 * transform and writes the result in one transaction, checking the active callback before and
 * after the transform. clear empties the table and close releases the helper.
 */
package com.elderex.client.data.sync

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json

internal class SqliteModelPreferenceCacheStore(
    context: Context,
    name: String = "account-model-preferences.db",
) : ModelPreferenceCacheStore {
    /**
     * Unknown keys in stored payloads are ignored, and default values are written out so every
     * field appears in the JSON.
     */
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val lock = Any()
    private val file = context.getDatabasePath(name)
    private val helper = object : SQLiteOpenHelper(context.applicationContext, name, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE accounts(scope TEXT PRIMARY KEY NOT NULL,payload TEXT NOT NULL)")
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    // Reads, transforms and writes back the scope's cache within a single transaction.
    override fun update(
        scope: String,
        active: () -> Boolean,
        transform: (ModelPreferenceCache?) -> ModelPreferenceCache?,
    ): ModelPreferenceCache? = synchronized(lock) {
        // Throwing here, before the transaction begins, leaves the database untouched.
        if (!active()) throw CancellationException("model owner changed")
        val database = helper.writableDatabase
        database.beginTransaction()
        try {
            val current = database
                .query("accounts", arrayOf("payload"), "scope=?", arrayOf(scope), null, null, null)
                .use { cursor -> cursor.takeIf { it.moveToFirst() }?.getString(0)?.let { json.decodeFromString(ModelPreferenceCache.serializer(), it) }?.also(::validateModelCache) }
            val next = transform(current)
            // The owner may change while transform runs; throwing skips setTransactionSuccessful,
            // so endTransaction rolls back.
            if (!active()) throw CancellationException("model owner changed")
            // A null result writes nothing and leaves any existing row as it was.
            if (next != null) {
                validateModelCache(next)
                // CONFLICT_REPLACE overwrites the row for an existing scope; -1 means the insert
                // failed, so check throws and the transaction rolls back.
                val inserted = database.insertWithOnConflict(
                    "accounts",
                    null,
                    android.content.ContentValues().apply {
                        put("scope", scope)
                        put("payload", json.encodeToString(ModelPreferenceCache.serializer(), next))
                    },
                    android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE,
                )
                check(inserted != -1L)
            }
            database.setTransactionSuccessful()
            next
        } finally {
            database.endTransaction()
        }
    }

    fun close() = synchronized(lock) { helper.close() }

    override fun clear() {
        synchronized(lock) {
            // The exists check keeps writableDatabase from creating an empty database file just to
            // clear it.
            if (file.exists()) helper.writableDatabase.delete("accounts", null, null)
        }
    }
}
