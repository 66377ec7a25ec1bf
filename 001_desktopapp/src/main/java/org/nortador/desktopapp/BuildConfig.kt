package org.nortador.desktopapp

import java.io.File

/** Build-time settings; blank ones are unset. Server addresses point at this machine. */
object BuildConfig {
    const val APP_ENV = "local"
    const val ENV_PREFIX = "local"
    const val REACHABILITY_URL = "\"http://localhost:8080\""
    const val IDENTITY_CONTEXT = "local"
    const val APP_CLIENT_ID = "desktopapp"
    const val WEB_APP_CLIENT_ID = "desktopapp-web"
    const val SCOPE = "openid"
    const val USERNAME = "desktopapp"
    const val PRODUCT_NAME = "desktopapp"
    const val LOG_LEVEL = "INFO"
    const val LOG_DESTINATION = "file"
    const val DEFAULT_DA_ADDRESS = ""
    const val DEFAULT_KIOSK_API = ""
    const val DEFAULT_SELF_SERVICE_CONFIGURATION_API = ""
    const val PEM_FILE_LOCATION = ""
    const val ENCRYPTION_KEY = ""
}

object HardwareInfo {
    /** The machine id, or "null" when it is unknown. */
    val deviceId: String = File("/etc/machine-id").takeIf { it.canRead() }?.readText()?.trim().toString()

    val definition: String = "${System.getProperty("os.name")} ${System.getProperty("os.arch")}"
}
