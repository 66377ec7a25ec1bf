package org.nortador.desktopapp

import io.ktor.client.HttpClient
import java.util.prefs.Preferences
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import org.nortador.desktopapp.config.AppConfig
import org.nortador.desktopapp.coresdk.rcu.KeyStrokeToKeyCodeMapper
import org.nortador.desktopapp.coresdk.rcu.impl.NemoNativeHookKeyMapper
import org.nortador.desktopapp.coresdk.rcu.impl.SoloNativeHookKeyMapper
import org.nortador.desktopapp.http.GetProxyConfiguration
import org.nortador.desktopapp.log.LogbackService
import org.nortador.desktopapp.log.LogsDirectoryPackager
import org.nortador.desktopapp.service.OtherDARunningService
import org.nortador.desktopapp.service.impl.OtherDARunningServiceImpl
import org.nortador.desktopapp.service.localization.LocalizationInitializeService
import org.nortador.desktopapp.service.localization.impl.LocalizationInitializeServiceImpl
import org.nortador.desktopapp.startup.early.impl.PreferencesMigrator
import org.nortador.desktopapp.storage.LocaleDao
import org.nortador.desktopapp.storage.PersistentConfigDao
import org.nortador.desktopapp.storage.ProductType
import org.nortador.desktopapp.storage.RegionDao
import org.nortador.desktopapp.storage.getOrDefault
import org.nortador.desktopapp.storage.credentials.TokenCredentialsStore
import org.nortador.desktopapp.storage.modernimpl.LocaleDaoImpl
import org.nortador.desktopapp.storage.modernimpl.PreferencesFileStorage
import org.nortador.desktopapp.storage.modernimpl.RegionDaoImpl
import org.nortador.desktopapp.storage.modernimpl.SqliteDatabase

val startupModule: Module = module {
    single {
        // userNodeForPackage takes the package of the class it is given, so this resolves to the
        // user node for java.lang rather than a node for this app's package.
        PreferencesFileStorage(
            preferences = Preferences.userNodeForPackage(String().javaClass)
        )
    }

    single<SqliteDatabase> {
        SqliteDatabase()
    }

    single {
        TokenCredentialsStore(encryptionKey = BuildConfig.ENCRYPTION_KEY)
    } bind TokenCredentialsStore::class

    single {
        // The migrator works on the same Preferences node that PreferencesFileStorage wraps, so
        // both read and write one node.
        PreferencesMigrator(
            preferences = get<PreferencesFileStorage>().preferences,
            migrationPreferences = get(),
        )
    }

    single { LocaleDaoImpl(get()) } bind LocaleDao::class

    single { RegionDaoImpl(get()) } bind RegionDao::class

    single { LocalizationInitializeServiceImpl(get(), get()) } bind LocalizationInitializeService::class

    single { LogbackService() }

    single { LogsDirectoryPackager() }

    single(qualifier = named("static")) {
        // Blank build-time defaults become null, so consumers see "not configured" rather than an
        // empty string.
        AppConfig(
            appEnv = BuildConfig.APP_ENV,
            environmentPrefix = BuildConfig.ENV_PREFIX,
            reachabilityUrl = with(BuildConfig.REACHABILITY_URL) { substring(1, this.lastIndex) },
            identityContext = BuildConfig.IDENTITY_CONTEXT,
            appClientId = BuildConfig.APP_CLIENT_ID,
            webAppClientId = BuildConfig.WEB_APP_CLIENT_ID,
            appScope = BuildConfig.SCOPE,
            userName = BuildConfig.USERNAME,
            deviceId = with(HardwareInfo.deviceId) { if (this == "null") null else this },
            hardwareInfo = HardwareInfo.definition,
            productName = BuildConfig.PRODUCT_NAME,
            logLevel = BuildConfig.LOG_LEVEL,
            logDestination = BuildConfig.LOG_DESTINATION,
            defaultDAAddress = with(BuildConfig.DEFAULT_DA_ADDRESS) { if (this.isBlank()) null else this },
            defaultKioskApi = with(BuildConfig.DEFAULT_KIOSK_API) { if (this.isBlank()) null else this },
            defaultSelfServiceConfigurationApi = with(BuildConfig.DEFAULT_SELF_SERVICE_CONFIGURATION_API) { if (this.isBlank()) null else this },
            defaultPemFileLocation = with(BuildConfig.PEM_FILE_LOCATION) { if (this.isBlank()) null else this},
        )
    } bind AppConfig::class

    single<GetProxyConfiguration> {
        GetProxyConfiguration(
            preferences = get()
        )
    }

    single<HttpClient> {
        createHttpClient(get())
    }

    // Resolved through the shared HttpClient single, so this service does not build its own
    // client.
    single<OtherDARunningServiceImpl> {
        OtherDARunningServiceImpl(
            persistentConfigDao = get(),
            preferences = get(),
            httpClient = get(),
        )
    } bind OtherDARunningService::class
}

private val desktopAppModule: Module = module {
    // The key mapping depends on the configured product; an unset product falls back to the default.
    single<KeyStrokeToKeyCodeMapper> {
        // Read only when the mapper is first resolved. Because it is a single, a later product
        // change does not switch the mapper.
        when (get<PersistentConfigDao>().get().productType.getOrDefault()) {
            ProductType.Solo -> SoloNativeHookKeyMapper()
            else -> NemoNativeHookKeyMapper()
        }
    }
}
