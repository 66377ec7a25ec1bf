package org.nortador.sharedui.utils

import java.nio.file.Paths

/** Where the USB driver installer writes its logs. */
val driverInstallationLogsPath: String =
    Paths.get(System.getenv("ProgramData") ?: System.getProperty("java.io.tmpdir"), "DriverInstallation", "logs").toString()
