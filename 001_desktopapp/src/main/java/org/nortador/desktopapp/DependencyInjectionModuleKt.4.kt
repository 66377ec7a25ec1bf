package org.nortador.desktopapp

import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.nortador.common.coroutines.DispatcherProvider
import org.nortador.desktopapp.checker.ChromeExtensionChecker
import org.nortador.desktopapp.checker.OriginPermissionChecker
import org.nortador.desktopapp.checker.providers.OriginDongleProvider
import org.nortador.desktopapp.checker.providers.OriginProxyConfigurationProvider
import org.nortador.desktopapp.checker.providers.OriginRCUProvider
import org.nortador.desktopapp.checker.providers.OriginSystemProvider
import org.nortador.desktopapp.checker.providers.OriginUserProvider
import org.nortador.desktopapp.config.StageConfig
import org.nortador.desktopapp.config.remote.RemoteConfig
import org.nortador.desktopapp.coresdk.agent.impl.DiceAgent
import org.nortador.desktopapp.coresdk.usb.USBProvider
import org.nortador.desktopapp.coresdk.usb.USBRemoteInfoProvider
import org.nortador.desktopapp.http.GetProxyConfiguration
import org.nortador.desktopapp.http.impl.NortadorRestServicesClient
import org.nortador.desktopapp.os.HostOS
import org.nortador.desktopapp.os.OS
import org.nortador.desktopapp.search.ScreenCaptureImpl
import org.nortador.desktopapp.search.ScreenCaptureUseCaseImpl
import org.nortador.desktopapp.service.impl.FirmwareUpdateServiceImpl
import org.nortador.desktopapp.service.localization.LocalizationService
import org.nortador.desktopapp.service.rcu.FirmwareUpdateManager
import org.nortador.desktopapp.service.rcu.OriginFirmwareUpdateManager
import org.nortador.desktopapp.storage.DeviceDataDao
import org.nortador.desktopapp.storage.FirmwareVersionMetaDataDao
import org.nortador.desktopapp.view.javafx.adapters.OpenMacScreenCaptureSettings
import org.nortador.desktopapp.view.javafx.adapters.OpenScreenCaptureSettingsDummy
import org.nortador.desktopapp.view.javafx.adapters.QuitOrRestartBroadcastUseCaseImpl
import org.nortador.desktopapp.view.wrapper.DesktopWrapper
import org.nortador.diagnostics.Checker
import org.nortador.diagnostics.DiagnosticsRunner
import org.nortador.diagnostics.checkers.AWSWhitelistChecker
import org.nortador.diagnostics.checkers.DongleChecker
import org.nortador.diagnostics.checkers.DongleProvider
import org.nortador.diagnostics.checkers.NortadorUserChecker
import org.nortador.diagnostics.checkers.NortadorWhitelistChecker
import org.nortador.diagnostics.checkers.RCUChecker
import org.nortador.diagnostics.checkers.RCUProvider
import org.nortador.diagnostics.checkers.SpeedChecker
import org.nortador.diagnostics.checkers.SystemDetailsChecker
import org.nortador.diagnostics.checkers.SystemProvider
import org.nortador.diagnostics.checkers.UserProvider
import org.nortador.diagnostics.network.ProxyConfigurationProvider
import org.nortador.sharedui.viewmodels.usecases.HideDiceUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveAccessibilityPermissionsUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveBrowserExtensionConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveDongleConnectionStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveLoginStateUseCase
import org.nortador.sharedui.viewmodels.usecases.ObserveMicrophonePermissionsStateUseCase
import org.nortador.sharedui.viewmodels.usecases.OpenScreenCaptureSettings
import org.nortador.sharedui.viewmodels.usecases.ShowDiceUseCase
import org.nortador.solouihelper.SoloScreenCaptureHelper

// Factory functions that build the desktop app's services, providers, checkers and capture helpers
// for the Koin module.

private fun createFirmwareUpdateService(it: Scope, params: ParametersHolder): FirmwareUpdateServiceImpl {
    // Each call builds its own CoroutineScope with a fresh parent-less Job on the IO dispatcher.
    // Nothing here ties it to the Koin scope or cancels it.
    return FirmwareUpdateServiceImpl(
        scope = CoroutineScope(Dispatchers.IO),
        stageConfig = it.get<StageConfig>(),
        httpClient = it.get<HttpClient>(),
        firmwareVersionMetaDataDao = it.get<FirmwareVersionMetaDataDao>(),
        firmwareUpdateManager = it.get<FirmwareUpdateManager>(),
    )
}

/**
 * The "datadir" Koin property has to be set before this is resolved. getProperty without a default
 * value throws when the property is absent.
 */
private fun createOriginFirmwareUpdateManager(it: Scope, params: ParametersHolder) = OriginFirmwareUpdateManager(
    usbProvider = it.get<USBProvider>(),
    usbRemoteInfoProvider = it.get<USBRemoteInfoProvider>(),
    dataDir = it.getProperty<String>("datadir"),
    firmwareVersionMetaDataDao = it.get<FirmwareVersionMetaDataDao>(),
)

private fun createQuitOrRestartBroadcastUseCase(it: Scope, params: ParametersHolder) = QuitOrRestartBroadcastUseCaseImpl()

private fun createOriginSystemProvider(it: Scope, params: ParametersHolder) = OriginSystemProvider(
    stageConfig = it.get<StageConfig>(),
    localizationService = it.get<LocalizationService>(),
    deviceDataDao = it.get<DeviceDataDao>(),
)

private fun createOriginUserProvider(it: Scope, params: ParametersHolder) = OriginUserProvider(
    observeConnectionState = it.get<ObserveConnectionStateUseCase>(),
    observeLoginState = it.get<ObserveLoginStateUseCase>(),
)

private fun createOriginRCUProvider(it: Scope, params: ParametersHolder) = OriginRCUProvider(
    usbRemoteInfoProvider = it.get<USBRemoteInfoProvider>()
)

/**
 * The dongle provider combines the observed connection state with USB remote info, so both must be
 * resolvable here.
 */
private fun createOriginDongleProvider(it: Scope, params: ParametersHolder) = OriginDongleProvider(
    observeState = it.get<ObserveDongleConnectionStateUseCase>(),
    usbRemoteInfoProvider = it.get<USBRemoteInfoProvider>()
)

/**
 * The diagnostics proxy provider only wraps GetProxyConfiguration, so both report the same proxy
 * settings.
 */
private fun createOriginProxyConfigurationProvider(it: Scope, params: ParametersHolder) =
    OriginProxyConfigurationProvider(getProxyConfiguration = it.get<GetProxyConfiguration>())

/**
 * The checker list is built anew on every call, so each runner gets its own checker instances. The
 * checkers' dependencies are resolved from the scope at that moment. Three checkers ask for
 * ProxyConfigurationProvider separately, so whether they share one instance depends on how that
 * type is bound.
 */
private fun createDiagnosticsRunner(it: Scope, params: ParametersHolder) =
    DiagnosticsRunner(listOf<Checker>(
        SystemDetailsChecker(
            systemProvider = it.get<SystemProvider>()
        ),
        OriginPermissionChecker(
            observeAccessibility = it.get<ObserveAccessibilityPermissionsUseCase>(),
            observeMicrophone = it.get<ObserveMicrophonePermissionsStateUseCase>(),
        ),
        NortadorWhitelistChecker(
            proxyProvider = it.get<ProxyConfigurationProvider>()
        ),
        AWSWhitelistChecker(
            proxyProvider = it.get<ProxyConfigurationProvider>()
        ),
        ChromeExtensionChecker(
            observeState = it.get<ObserveBrowserExtensionConnectionStateUseCase>()
        ),
        SpeedChecker(
            3000L,
            5000L,
            it.get<ProxyConfigurationProvider>(),
        ),
        NortadorUserChecker(
            userProvider = it.get<UserProvider>()
        ),
        DongleChecker(
            dongleProvider = it.get<DongleProvider>()
        ),
        RCUChecker(
            rcuProvider = it.get<RCUProvider>()
        ),
    ))

private fun createScreenCaptureImpl(scope: Scope, params: ParametersHolder) = ScreenCaptureImpl(
    soloScreenCaptureHelper = scope.get<SoloScreenCaptureHelper>(),
    hostOS = HostOS,
)

private fun createSoloScreenCaptureHelper(scope: Scope, params: ParametersHolder) = SoloScreenCaptureHelper()

/**
 * The language code is read each time the lambda is called, not at construction. A locale change
 * made after this use case is created is therefore picked up.
 */
private fun createScreenCaptureUseCaseImpl(scope: Scope, params: ParametersHolder) = ScreenCaptureUseCaseImpl(
    nortadorRestServicesClient = scope.get<NortadorRestServicesClient>(),
    localLanguageCode = { scope.get<LocalizationService>().localizationContextFlow.value.locale }
)

/**
 * The implementation is picked once, when this runs, from the OS the app is running on. Only Mac
 * gets a real settings opener. Every other OS gets the dummy, which is handed that OS value.
 */
private fun createOpenScreenCaptureSettings(scope: Scope, params: ParametersHolder): OpenScreenCaptureSettings {
    return when (HostOS.hostOs) {
        OS.Mac -> OpenMacScreenCaptureSettings(scope.get<DesktopWrapper>())
        else -> OpenScreenCaptureSettingsDummy(HostOS.hostOs)
    }
}

/**
 * With ignoreUnknownKeys, input carrying fields the target classes do not declare still decodes.
 * Without it, decoding would throw on those extra keys.
 */
private fun JsonBuilder.configureJson() {
    ignoreUnknownKeys = true
}

/**
 * This Json instance is created per agent with the lenient settings above rather than shared.
 */
private fun createDiceAgent(scope: Scope, params: ParametersHolder) = DiceAgent(
    showDice = scope.get<ShowDiceUseCase>(),
    hideDice = scope.get<HideDiceUseCase>(),
    remoteConfig = scope.get<RemoteConfig>(),
    dispatcherProvider = scope.get<DispatcherProvider>(),
    json = Json { configureJson() }
)
