/*
 * Defines the app's settings: AppConfig, which Hoplite fills from a bundled properties resource,
 * and StageConfig. StageConfig reads stage.properties from the classpath when constructed and
 * derives an ApplicationConfig and an EnvironmentConfig from it. All of its reading and parsing
 * happens in its initializers, so a missing resource, key or number fails the constructor rather
 * than a later call.
 */
package org.nortador.desktopapp.config

import com.sksamuel.hoplite.ConfigLoader
import com.sksamuel.hoplite.ConfigLoaderBuilder
import com.sksamuel.hoplite.addResourceSource
import java.util.Properties
import kotlin.time.Duration

data class AppConfig(
    val appEnv: String,
    val environmentPrefix: String,
    val reachabilityUrl: String,
    val identityContext: String,
    val appClientId: String,
    val webAppClientId: String,
    val appScope: String,
    val userName: String,
    val deviceId: String?,
    val hardwareInfo: String,
    val productName: String,
    val logLevel: String,
    val logDestination: String,
    val defaultDAAddress: String?,
    val defaultKioskApi: String?,
    val defaultSelfServiceConfigurationApi: String?,
    val defaultPemFileLocation: String?,
    /** Request timeout in seconds. */
    val clientTimeout: Long = 30,
    val maxSessions: Int = 1,
)

/** Loads [AppConfig] from the application.properties that ships with the app. */
fun getAppConfigLoaderBuilder(): ConfigLoader =
    ConfigLoaderBuilder.default().addResourceSource("/application.properties").build()

/** Periods in minutes, except [checkForFirmwareUpdatesHoursPeriod]. */
data class ApplicationConfig(
    val deviceName: String,
    val appNameForBackend: String,
    val appVersion: String,
    val checkForUpdatesPeriod: Int,
    val checkForFirmwareUpdatesHoursPeriod: Int,
    val authWorkerSchedule: Int,
)

data class EnvironmentConfig(val cloudUrl: String, val ttsUrl: String)

/** The settings of stage.properties; the environment's URLs are those of [meetingOverlayRegion]. */
class StageConfig(val httpClientTimeout: Duration, val meetingOverlayRegion: String) {
    /**
     * Declared first because the two configs below read it while they are initialized. The !!
     * turns a missing resource into a NullPointerException.
     */
    private val settings = Properties().apply {
        StageConfig::class.java.getResourceAsStream("/stage.properties")!!.use(::load)
    }

    /**
     * For a missing key getProperty yields null, which fails this non-null String return with an
     * exception.
     */
    private fun setting(key: String): String = settings.getProperty(key)

    val applicationConfig = ApplicationConfig(
        deviceName = setting("deviceName"),
        appNameForBackend = setting("appNameForBackend"),
        appVersion = setting("appVersion"),
        checkForUpdatesPeriod = setting("checkForUpdatesPeriod").toInt(),
        checkForFirmwareUpdatesHoursPeriod = setting("checkForFirmwareUpdatesHoursPeriod").toInt(),
        authWorkerSchedule = setting("authWorkerSchedule").toInt(),
    )

    /**
     * format puts the region into the template: with region eu, a template of api-%s gives api-eu.
     * A template without a placeholder comes back unchanged.
     */
    val environmentConfig = EnvironmentConfig(
        cloudUrl = setting("cloudUrl").format(meetingOverlayRegion),
        ttsUrl = setting("ttsUrl").format(meetingOverlayRegion),
    )
}
