/*
 * Gathers the app's shared plumbing: a coroutine scope for the log layouts, a factory for
 * proxy-aware HTTP clients, and the service types that dependency wiring builds from one another.
 * The scope pairs a SupervisorJob with the IO dispatcher, so one failed child does not cancel the
 * others. The services are built from one another. For example, Authorizer takes AppConfig, the
 * save and deauthentication services and an HTTP client.
 */
package org.nortador.desktopapp

import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.nortador.desktopapp.config.AppConfig
import org.nortador.desktopapp.http.GetProxyConfiguration
import org.nortador.desktopapp.view.wrapper.DesktopWrapper

/** The scope the log layouts run in; its failures are logged under "LogbackCoroutine". */
val logbackCoroutineScope =
    CoroutineScope(SupervisorJob() + Dispatchers.IO + LoggingCoroutineExceptionHandler(CoroutineExceptionHandler))

/** An HTTP client whose requests go through the proxy that [getProxyConfiguration] reports. */
fun createHttpClient(getProxyConfiguration: GetProxyConfiguration) = HttpClient {
    // The proxy is read once, while the client is being built. A later system proxy change
    // therefore reaches only clients created afterwards, and a null result means a direct
    // connection.
    engine { proxy = getProxyConfiguration() }
}

interface PathProvider

class SupplyPath(
    namedLocationRepository: NamedLocationRepository,
    produceAuthenticatedVncPath: ProduceAuthenticatedVncPath,
)

/**
 * Built from a count of available paths and a function that yields a SupplyPath, the type declared
 * above.
 */
class PathProviderKtor(numberOfAvailablePaths: Int, pathSupplier: () -> SupplyPath) : PathProvider

class NamedLocationRepository

class ProduceAuthenticatedVncPath

class SaveAuthenticationService

class DeauthenticationService

class NotifyWhoopsieForMaxAdminTokenViolation

class Authorizer(
    namedAppConfig: AppConfig,
    namedSaveAuthenticationService: SaveAuthenticationService,
    namedDeauthenticationService: DeauthenticationService,
    httpClient: HttpClient,
    notifyWhoopsieForMaxAdminTokenViolation: NotifyWhoopsieForMaxAdminTokenViolation,
)

class KeyStoreFacade

class MetricsPushService

class AppVersion

class ReportLogsService

class ChannelStoreService

class AppMetrics(
    namedAppConfig: AppConfig,
    keyStoreFacade: KeyStoreFacade,
    metricsPushService: MetricsPushService,
    appVersion: AppVersion,
    reportLogsService: ReportLogsService,
    channelStoreService: ChannelStoreService,
)

interface HostsFileProvider

class HostsFileProviderImpl(namedAppConfig: AppConfig) : HostsFileProvider

interface HiddenServiceProvider

class HiddenServiceProviderImpl(namedAppConfig: AppConfig) : HiddenServiceProvider

class SharedPreferencesService

class CalmModeSettings(namedSharedPreferencesService: SharedPreferencesService)

class SoloAppWrapper(desktopWrapper: DesktopWrapper)
