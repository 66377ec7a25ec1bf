/*
 * Declares the logback service and a packager that streams every file under each given directory
 * into one zip, one entry at a time.
 */
package org.nortador.desktopapp.log

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LogbackService

/** Packs the app's logs, and the optional macOS crash reports and driver installation logs, into one zip. */
class LogsDirectoryPackager(
    private val logsDirectoryPath: String = "logs",
    private val macDiagnosticReportsDirectory: String? = null,
    private val driverLogsDirectory: String? = null,
) {
    fun zipLogs(file: File) {
        ZipOutputStream(file.outputStream()).use { zip ->
            listOfNotNull(logsDirectoryPath, macDiagnosticReportsDirectory, driverLogsDirectory).map(::File).forEach { dir ->
                dir.walk().filter { it.isFile }.forEach {
                    // Entries keep the directory's own name: for a directory logs holding
                    // sub/app.log, the entry is logs/sub/app.log, with forward slashes on any OS.
                    zip.putNextEntry(ZipEntry("${dir.name}/${it.relativeTo(dir).invariantSeparatorsPath}"))
                    it.inputStream().use { input -> input.copyTo(zip) }
                    zip.closeEntry()
                }
            }
        }
    }
}
