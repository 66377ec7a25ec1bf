// Stand-in for the maker's crash-report service: it keeps the reports instead of sending them.
package org.nortador.common.crashreporter

class CrashReporter private constructor() {
    val reports = mutableListOf<Pair<Throwable, String>>()

    fun captureExceptionWithLogs(throwable: Throwable, logFilePath: String) {
        reports += throwable to logFilePath
    }

    companion object {
        private val instance = CrashReporter()

        fun getInstance(): CrashReporter = instance
    }
}
