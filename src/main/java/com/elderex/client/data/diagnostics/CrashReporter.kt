package com.elderex.client.data.diagnostics

import android.content.Context
import android.os.Build
import com.elderex.client.data.error.redactSecrets
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Captures an uncaught crash into a file under the app's files dir, so that the next start can
 * offer to report it, together with the last breadcrumbs (what the user was doing) and connection
 * incidents.
 */
object CrashReporter {
    private const val REPORT_FILE = "crash-report.txt"
    private const val MAX_BREADCRUMBS = 40
    private val breadcrumbs = ArrayDeque<String>()

    @Volatile
    private var appContext: Context? = null

    /**
     * Sets the process's default handler once; it writes the report and then hands the crash to the
     * previous handler, which ends the process as before. A second call only updates the context.
     */
    fun install(context: Context) {
        val first = synchronized(this) {
            val fresh = appContext == null
            appContext = context.applicationContext
            fresh
        }
        if (!first) return
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            runCatching { appContext?.let { reportFile(it).writeText(report(thread, error)) } }
            previous?.uncaughtException(thread, error)
        }
    }

    /** Remembers a step ("chat", "dispose chat#…"); only the newest [MAX_BREADCRUMBS] are kept. */
    fun breadcrumb(area: String, message: String) {
        val line = "${System.currentTimeMillis()} [$area] $message"
        synchronized(breadcrumbs) {
            if (breadcrumbs.size == MAX_BREADCRUMBS) breadcrumbs.removeFirst()
            breadcrumbs.addLast(line)
        }
    }

    /** The report of a crash not yet reported or dismissed, or null. */
    fun pendingReport(context: Context): String? =
        reportFile(context).takeIf { it.isFile }?.readText()?.takeIf { it.isNotBlank() }

    /** Forgets the stored report once it is queued or dismissed. */
    fun clear(context: Context) {
        reportFile(context).delete()
    }

    private fun reportFile(context: Context) = File(context.filesDir, REPORT_FILE)

    private fun report(thread: Thread, error: Throwable): String {
        val trace = StringWriter().also { error.printStackTrace(PrintWriter(it)) }.toString()
        val crumbs = synchronized(breadcrumbs) { breadcrumbs.toList() }
        return buildString {
            appendLine("time=${System.currentTimeMillis()} thread=${thread.name}")
            appendLine("device=${Build.MANUFACTURER} ${Build.MODEL} sdk=${Build.VERSION.SDK_INT}")
            appendLine()
            appendLine(redactSecrets(trace))
            appendLine("breadcrumbs:")
            crumbs.forEach { appendLine(redactSecrets(it)) }
            appendLine("connection incidents:")
            ConnectionIncidents.recent().forEach { appendLine(redactSecrets(it)) }
        }
    }
}
