/*
 * Tests groupByRecency and projectOf. groupByRecency buckets sessions into today, yesterday, week
 * and earlier, using a lastActive given in seconds and compared against a supplied now in
 * milliseconds. projectOf picks the deepest project folder that contains a session's working
 * directory, matching on path boundaries rather than plain string prefixes.
 */
package com.elderex.client.ui.sessions

import com.elderex.client.data.network.ProjectFolderDto
import com.elderex.client.data.network.ProjectRowDto
import com.elderex.client.data.repository.projectOf
import com.elderex.client.domain.Session
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Test

class SessionGroupingTest {
    /**
     * Only the id, lastActive and cwd vary; the other fields are fixed.
     */
    private fun session(id: String, lastActive: Long? = null, cwd: String? = null) =
        Session(id, id, null, null, 1, "default", lastActive = lastActive, cwd = cwd)

    @Test
    fun recencyReadsTheGatewaysSecondsAndSplitsAtMidnight() {
        // Local noon on a fixed date, so each hour offset lands on a known calendar day.
        val noon = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 10, 12, 0, 0) }.timeInMillis
        val hour = 3_600_000L
        val groups = groupByRecency(
            listOf(
                session("today", (noon - hour) / 1000),
                session("yesterday", (noon - 13 * hour) / 1000),
                session("week", (noon - 5 * 24 * hour) / 1000),
                session("earlier", (noon - 30 * 24 * hour) / 1000),
                session("unknown"),
            ),
            noon,
        )
        assertEquals(listOf("today"), groups.today.map { it.id })
        assertEquals(listOf("yesterday"), groups.yesterday.map { it.id })
        assertEquals(listOf("week"), groups.week.map { it.id })
        // A session with no lastActive falls into earlier, after the dated one.
        assertEquals(listOf("earlier", "unknown"), groups.earlier.map { it.id })
    }

    @Test
    fun aSessionBelongsToTheDeepestProjectFolderThatHoldsItsDirectory() {
        val outer = ProjectRowDto("outer", "Outer", listOf(ProjectFolderDto("/work")))
        val inner = ProjectRowDto("inner", "Inner", listOf(ProjectFolderDto("/work/app/")))
        val projects = listOf(outer, inner)
        // The folder's trailing slash still matches /work/app/src, and inner beats outer because
        // it is deeper.
        assertEquals("inner", projectOf(session("a", cwd = "/work/app/src"), projects)?.id)
        // /work/application shares a string prefix with /work/app but is not inside it, so only
        // outer holds it.
        assertEquals("outer", projectOf(session("b", cwd = "/work/application"), projects)?.id)
        // A cwd under no project folder yields null.
        assertEquals(null, projectOf(session("c", cwd = "/home"), projects))
    }
}
