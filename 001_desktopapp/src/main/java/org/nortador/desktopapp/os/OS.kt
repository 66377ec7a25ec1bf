package org.nortador.desktopapp.os

import javax.swing.JOptionPane
import kotlin.system.exitProcess

enum class OS(val id: String) { MacOS("macos"), Windows("windows"), Linux("linux") }

object HostOS {
    val hostOs: OS = System.getProperty("os.name").lowercase().let {
        when {
            it.startsWith("mac") -> OS.MacOS
            it.startsWith("windows") -> OS.Windows
            else -> OS.Linux
        }
    }
}

enum class ExitStatus(val code: Int) { RcuFrozen(2) }

object AppErrorExit {
    /** Shows [message] in a dialog and, once it is closed, ends the process with [status]. */
    fun exitWithDialog(status: ExitStatus, message: String) {
        JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE)
        exitProcess(status.code)
    }
}
