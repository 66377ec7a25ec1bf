package org.nortador.desktopapp

import io.ktor.client.HttpClient
import java.nio.file.Paths
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import org.nortador.desktopapp.config.AppConfig
import org.nortador.desktopapp.config.getAppConfigLoaderBuilder
import org.nortador.desktopapp.http.GetProxyConfiguration
import org.nortador.desktopapp.http.httpClientConfig
import org.nortador.desktopapp.log.LogbackService
import org.nortador.desktopapp.log.LogsDirectoryPackager
import org.nortador.desktopapp.os.HostOS
import org.nortador.desktopapp.os.OS
import org.nortador.desktopapp.service.OtherDARunningService
import org.nortador.desktopapp.service.impl.OtherDARunningServiceImpl
import org.nortador.desktopapp.service.localization.LocalizationInitializeService
import org.nortador.desktopapp.service.localization.impl.LocalizationInitializeServiceImpl
import org.nortador.desktopapp.startup.early.impl.PreferencesMigrator
import org.nortador.desktopapp.storage.LocaleDao
import org.nortador.desktopapp.storage.RegionDao
import org.nortador.desktopapp.storage.credentials.TokenCredentialsStore
import org.nortador.desktopapp.storage.credentials.getTokenCredentialsStore
import org.nortador.desktopapp.storage.modernimpl.LocaleDaoImpl
import org.nortador.desktopapp.storage.modernimpl.PreferencesFileStorage
import org.nortador.desktopapp.storage.modernimpl.RegionDaoImpl
import org.nortador.desktopapp.storage.modernimpl.SqliteDatabase
import org.nortador.sharedui.utils.driverInstallationLogsPath

const val METRIC_PRODUCER_ID = "DesktopApp"

const val DESKTOP_APP_LOG_LAYOUT = "DesktopAppLogLayout"

const val DESKTOP_METRICS_LOG_LAYOUT = "DesktopMetricsLogLayout"

val startupModule = module {
    // The "datadir" Koin property must be set before any of these singletons is first resolved.
    single { PreferencesFileStorage(datadir = getProperty("datadir")) }

    single { SqliteDatabase(datadir = getProperty("datadir")) }

    single<TokenCredentialsStore> {
        getTokenCredentialsStore(getProperty("appname"))
    }

    single { PreferencesMigrator(datadir = getProperty("datadir")) }

    single { LocaleDaoImpl(get()) } bind LocaleDao::class

    single { RegionDaoImpl(get()) } bind RegionDao::class

    single { LocalizationInitializeServiceImpl(get(), get()) } bind LocalizationInitializeService::class

    single { LogbackService() }

    single {
        // Application logs are read from the logs folder under datadir, as an absolute path.
        val datadir = Paths.get(getProperty<String>("datadir"), "logs").toAbsolutePath().toString()
        // macOS keeps crash reports in the user's DiagnosticReports directory
        val macLogsDirectory = if (HostOS.hostOs == OS.MacOS) {
            Paths.get(System.getProperty("user.home"), "Library", "Logs", "DiagnosticReports").toAbsolutePath()
                .toString()
        } else null
        // Driver installation logs are only collected on Windows; on other systems this is null.
        val jrmuiLogDirectory = if (HostOS.hostOs == OS.Windows) driverInstallationLogsPath else null
        LogsDirectoryPackager(
            logsDirectoryPath = datadir,
            macDiagnosticReportsDirectory = macLogsDirectory,
            jrmuiLogsDirectory = jrmuiLogDirectory
        )
    }

    // getUnsafe throws if the configuration cannot be loaded or parsed. This definition has no
    // qualifier, so it is separate from the AppConfig under named("static") that the other
    // definitions request.
    single { getAppConfigLoaderBuilder().loadConfig<AppConfig>().getUnsafe() }

    single { GetProxyConfiguration() }

    single {
        HttpClient(
            httpClientConfig(
                timeoutMillis = get<AppConfig>(named("static")).clientTimeout.toDuration(DurationUnit.SECONDS).inWholeMilliseconds,
                getProxyConfiguration = get()
            )
        )
    }

    single {
        OtherDARunningServiceImpl(namedAppConfig = get(named("static")), httpClient = get())
    } bind OtherDARunningService::class
}

val desktopAppModule = module {
    single {
        PathProviderKtor(
            numberOfAvailablePaths = get<AppConfig>(named("static")).maxSessions,
            pathSupplier = {
                SupplyPath(
                    namedLocationRepository = getQualifiedKoinInstance(named("db")),
                    produceAuthenticatedVncPath = get(),
                )
            }
        )
    } bind PathProvider::class

    single {
        Authorizer(
            namedAppConfig = get(named("static")),
            namedSaveAuthenticationService = getQualifiedKoinInstance(named("db")),
            namedDeauthenticationService = getQualifiedKoinInstance(named("db")),
            httpClient = get(),
            notifyWhoopsieForMaxAdminTokenViolation = get(),
        )
    } bind Authorizer::class

    single {
        AppMetrics(
            namedAppConfig = get(named("static")),
            keyStoreFacade = get(),
            metricsPushService = get(),
            appVersion = get(),
            reportLogsService = getQualifiedKoinInstance(named("web")),
            channelStoreService = get(),
        )
    } bind AppMetrics::class

    single<HostsFileProvider> { HostsFileProviderImpl(namedAppConfig = get(named("static"))) }

    single { HiddenServiceProviderImpl(namedAppConfig = get(named("static"))) } bind
            HiddenServiceProvider::class

    single {
        CalmModeSettings(
            namedSharedPreferencesService = getQualifiedKoinInstance(named("web"))
        )
    }

}

// Resolves an instance from the global Koin context outside of a module definition.
inline fun <reified T> getKoinInstance(params: Any? = null): T {
    return object : KoinComponent {
        /**
         * inject is lazy, but reading value straight away resolves at once from the global Koin
         * context. It fails if Koin is not started or has no matching definition. params is passed
         * as a single parameter.
         */
        val value: T by inject { parametersOf(params) }
    }.value
}

/**
 * Same as getKoinInstance, but looks up the definition registered under qualifier, such as
 * named("db") or named("web").
 */
inline fun <reified T> getQualifiedKoinInstance(qualifier: Qualifier, params: Any? = null): T {
    return object : KoinComponent {
        val value: T by inject(qualifier) { parametersOf(params) }
    }.value
}
