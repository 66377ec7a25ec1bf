package org.nortador.desktopapp

import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import net.harawata.appdirs.AppDirs
import org.koin.core.definition.Definition
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.coresdk.usb.USBProvider
import org.nortador.desktopapp.http.impl.NortadorRestServicesClient
import org.nortador.desktopapp.os.HostOS
import org.nortador.desktopapp.os.OS
import org.nortador.desktopapp.service.RCUConnectionCheckService
import org.nortador.desktopapp.service.RestartFunction
import org.nortador.desktopapp.service.UpdateServiceCompanion
import org.nortador.desktopapp.service.browser.BrowserApplicationService
import org.nortador.desktopapp.service.browser.BrowserApplications
import org.nortador.desktopapp.service.browser.BrowserLookup
import org.nortador.desktopapp.service.browser.applications.BaseBrowserApplication
import org.nortador.desktopapp.service.browser.applications.ChromeBrowserApplication
import org.nortador.desktopapp.service.browser.applications.ChromiumBrowserApplication
import org.nortador.desktopapp.service.browser.applications.EdgeBrowserApplication
import org.nortador.desktopapp.service.browser.impl.BrowserApplicationServiceImpl
import org.nortador.desktopapp.service.browser.impl.BrowserLookupImpl
import org.nortador.desktopapp.service.browser.impl.BrowserSetForegroundServiceImpl
import org.nortador.desktopapp.service.impl.BaseRestartFunction
import org.nortador.desktopapp.service.impl.DummyRCUConnectionCheckServiceImpl
import org.nortador.desktopapp.service.impl.MacRestartFunction
import org.nortador.desktopapp.service.impl.MsixInstallationInformationImpl
import org.nortador.desktopapp.service.impl.RestartFunctionNotificationDecorator
import org.nortador.desktopapp.service.impl.UpdateServiceCompanionConveyorNativeImpl
import org.nortador.desktopapp.service.impl.UpdateServiceCompanionDummyImpl
import org.nortador.desktopapp.service.impl.UpdateServiceImpl
import org.nortador.desktopapp.service.impl.WindowsRCUConnectionCheckServiceImpl
import org.nortador.desktopapp.service.impl.WindowsRestartFunction
import org.nortador.desktopapp.service.localization.impl.LocalizationServiceImpl
import org.nortador.desktopapp.storage.ApplicationVersionMetaDataDao
import org.nortador.desktopapp.storage.BrowserApplicationConfigDao
import org.nortador.desktopapp.storage.LocaleDao
import org.nortador.desktopapp.storage.RegionDao
import org.nortador.desktopapp.storage.modernimpl.BrowserApplicationConfigDaoModernImpl
import org.nortador.desktopapp.storage.modernimpl.PreferencesFileStorage
import org.nortador.sharedui.viewmodels.usecases.ObserveDongleConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveRestartErrorUseCase
import org.nortador.sharedui.viewmodels.usecases.QuitOrRestartBroadcastUseCase

// Definitions

private val LocalizationServiceDefinition: Definition<LocalizationServiceImpl> = {
  LocalizationServiceImpl(get<LocaleDao>(),
      get<RegionDao>(),
      get<NortadorRestServicesClient>(),
      inject(),
      { /*noop*/ },
      {
        // RestartFunction is fetched only when this callback runs, not when
        // LocalizationServiceImpl is built. Any Throwable, Errors included, is caught and turned
        // into a restart-error notification rather than propagating to the caller.
        try {
          get<RestartFunction>().execute()
        } catch (e: Throwable) {
          get<ObserveRestartErrorUseCase>().triggerNotifyRestartError()
        }
      })
}

private val BrowserApplicationServiceDefinition: Definition<BrowserApplicationServiceImpl> = {
  BrowserApplicationServiceImpl(get<BrowserApplicationConfigDao>(),
      get<BrowserApplications>(),
      get<BrowserLookup>())
}

private val BrowserLookupDefinition: Definition<BrowserLookupImpl> = {
  BrowserLookupImpl(get<BrowserApplications>(),
      HostOS.hostOs)
}

private val BrowserApplicationConfigDaoDefinition: Definition<BrowserApplicationConfigDaoModernImpl> = {
  BrowserApplicationConfigDaoModernImpl(get<PreferencesFileStorage>())
}

private val BrowserSetForegroundServiceDefinition: Definition<BrowserSetForegroundServiceImpl> = {
  BrowserSetForegroundServiceImpl(HostOS.hostOs,
      get<BrowserApplications>(),
      get<BrowserApplicationService>())
}

/**
 * All three browser applications share the same AppDirs instance and host OS.
 */
private val BrowserApplicationsDefinition: Definition<BrowserApplications> = {
  BrowserApplications(listOf<BaseBrowserApplication>(
      ChromeBrowserApplication(get<AppDirs>(),
          HostOS.hostOs),
      ChromiumBrowserApplication(get<AppDirs>(),
          HostOS.hostOs),
      EdgeBrowserApplication(get<AppDirs>(),
          HostOS.hostOs)))
}

private val UpdateServiceDefinition: Definition<UpdateServiceImpl> = {
  UpdateServiceImpl(get<StageConfig>(),
      get<HttpClient>(),
      get<RestartFunction>(),
      get<ApplicationVersionMetaDataDao>(),
      get<UpdateServiceCompanion>())
}

/**
 * This when has no else branch, so it must cover every OS value; adding a new OS constant means
 * adding a branch here before it compiles.
 */
private val UpdateServiceCompanionDefinition: Definition<UpdateServiceCompanion> = {
  when (HostOS.hostOs) {
      // On macOS the native update flag is fixed at true and the lazy resolver used on Windows is
      // never needed.
      OS.MacOS -> { UpdateServiceCompanionConveyorNativeImpl(true) }
      // On Windows the native update flag is resolved lazily on first use
      OS.Windows -> { UpdateServiceCompanionConveyorNativeImpl(false,
          lazy { runBlocking { get<suspend () -> Boolean>().invoke() } }) }
      // Linux gets a dummy companion, so update behaviour that depends on the companion does
      // nothing there.
      OS.Linux -> { UpdateServiceCompanionDummyImpl() }
  }
}

private val MsixInstallationInformationDefinition: Definition<MsixInstallationInformationImpl> = {
  MsixInstallationInformationImpl()
}

/**
 * Whatever the platform, the restart function is wrapped so restarts are also broadcast through
 * QuitOrRestartBroadcastUseCase; Linux falls to BaseRestartFunction.
 */
private val RestartFunctionDefinition: Definition<RestartFunctionNotificationDecorator> = {
  RestartFunctionNotificationDecorator(when (HostOS.hostOs) {
    OS.MacOS -> { MacRestartFunction(get<StageConfig>()) }
    OS.Windows -> { WindowsRestartFunction(get<StageConfig>()) }
    else -> { BaseRestartFunction(get<StageConfig>()) }
  }, get<QuitOrRestartBroadcastUseCase>())
}

/**
 * Only Windows gets a real RCU connection check; macOS and every other OS get the dummy.
 */
private val RCUConnectionCheckServiceDefinition: Definition<RCUConnectionCheckService> = {
  when (HostOS.hostOs) {
    OS.MacOS -> { DummyRCUConnectionCheckServiceImpl() }
    OS.Windows -> {
        // Each resolution creates a new CoroutineScope on Dispatchers.Default, handed to the
        // service instance, which then owns that scope's lifetime.
        WindowsRCUConnectionCheckServiceImpl(get<USBProvider>(), get<ObserveDongleConnectionStateUseCase>(),
            CoroutineScope(Dispatchers.Default)
        )
    }
    else -> { DummyRCUConnectionCheckServiceImpl() }
  }
}
