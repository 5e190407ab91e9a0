package com.elderex.client.data.repository

/** Storage of the last known run phase of every session; lets the runtime store be tested without disk. */
interface SessionPhaseSnapshot {
    suspend fun read(): List<SessionPhaseRecord>

    suspend fun write(records: List<SessionPhaseRecord>)
}
