package com.elderex.client.data.diagnostics

/**
 * Recent connection incidents (stalls, forced reconnects) with the connection snapshot taken when
 * each happened, kept in memory so a crash report shows what the connection went through.
 */
object ConnectionIncidents {
    private const val MAX_INCIDENTS = 20
    private val incidents = ArrayDeque<String>()

    fun record(kind: String, snapshot: String) {
        val line = "${System.currentTimeMillis()} $kind $snapshot"
        synchronized(incidents) {
            if (incidents.size == MAX_INCIDENTS) incidents.removeFirst()
            incidents.addLast(line)
        }
        DebugLog.log("recovery", "incident $kind: $snapshot")
    }

    /** Oldest first. */
    internal fun recent(): List<String> = synchronized(incidents) { incidents.toList() }
}
